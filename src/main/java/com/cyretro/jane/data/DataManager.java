/*
 * Keeps one shared entry point to a greenDAO preview database, built once by init. init applies
 * version-dependent resets, starts AssetsCarryService and decides whether SyncService starts now.
 * syncAssets loads the bundled font, music and template lists from asset JSON into the database on
 * a small thread pool. When all three stored versions match the bundled ones, it runs the one-off
 * J5 migration and then syncOnlinePreviews. That step fetches three lists from RestApi on separate
 * tasks and reconciles each with the stored rows, and three shared AtomicBoolean flags let just
 * one finishing task signal completion. The remaining methods save, delete and query through
 * PreviewDao, with OffShelfCachesManager as a fallback.
 */
package com.cyretro.jane.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SDCardUtils;
import cn.garmevio.data.JaneDataSyncedEvent;

import com.cyretro.jane.data.callback.JaneCallbackAdapter;
import com.cyretro.jane.data.config.ApiConfiguration;
import com.cyretro.jane.data.config.Configuration;
import com.cyretro.jane.data.config.impl.ApiConfigurationImpl;
import com.cyretro.jane.data.config.impl.ConfigurationImpl;
import com.cyretro.jane.data.config.impl.RedDotConfigurationImpl;
import com.cyretro.jane.data.dao.PreviewDao;
import com.cyretro.jane.data.dao.PreviewFlagDao;
import com.cyretro.jane.data.dao.PuzzleResourceDao;
import com.cyretro.jane.data.dao.PuzzleResourcePreviewDao;
import com.cyretro.jane.data.dao.impl.PreviewDaoImpl;
import com.cyretro.jane.data.dao.impl.PreviewFlagDaoImpl;
import com.cyretro.jane.data.dao.impl.PuzzleResourceDaoImpl;
import com.cyretro.jane.data.dao.impl.PuzzleResourcePreviewDaoImpl;
import com.cyretro.jane.data.entity.DaoMaster;
import com.cyretro.jane.data.entity.DaoSession;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.PreviewDicDao;
import com.cyretro.jane.data.entity.PreviewFlag;
import com.cyretro.jane.data.entity.PuzzleResource;
import com.cyretro.jane.data.entity.PuzzleResourcePreview;
import com.cyretro.jane.data.entity.ResArrDao;
import com.cyretro.jane.data.entity.TemplatePreviewDao;
import com.cyretro.jane.data.entity.ThumbDao;
import com.cyretro.jane.data.j5.J5Mapper;
import com.cyretro.jane.data.j5.J5Provider;
import com.cyretro.jane.data.mapper.PreviewDataMapper;
import com.cyretro.jane.data.migration.OpenHelperProxy;
import com.cyretro.jane.data.net.RestApi;
import com.cyretro.jane.data.net.impl.RestApiImpl;
import com.cyretro.jane.data.net.impl.RestApiTestImpl;
import com.cyretro.jane.data.offshelf.OffShelfCachesManager;
import com.cyretro.jane.data.parser.PreviewParser;
import com.cyretro.jane.data.protheus.AppFileHelper;
import com.cyretro.jane.data.protheus.AssetSyncHelper;
import com.cyretro.jane.data.protheus.AssetVersionHelper;
import com.cyretro.jane.data.protheus.PreviewFlagBlackBox;
import com.cyretro.jane.data.protheus.PreviewGenerator;
import com.cyretro.jane.data.protheus.PreviewHelper;
import com.cyretro.jane.data.protheus.PreviewSetOperation;
import com.cyretro.jane.data.serializer.Serializer;
import com.cyretro.jane.data.service.AssetsCarryService;
import com.cyretro.jane.data.service.RedDotConfigurationService;
import com.cyretro.jane.data.service.SyncService;
import com.cyretro.jane.data.utils.AssetManagerHelper;
import com.cyretro.jane.data.utils.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The static instance keeps only the context that init takes from getApplicationContext, so it
 * holds the application context and no activity; the lint warning about a static context field is
 * suppressed for that reason.
 */
@SuppressWarnings("unused")
@SuppressLint("StaticFieldLeak")
public final class DataManager {

    /**
     * Broadcast by sendAssetsSyncedBroadcast each time syncOnlinePreviews starts, together with a
     * sticky JaneDataSyncedEvent on the default EventBus.
     */
    public static final String ACTION_ASSETS_SYNCED = "janedata.action.assets_synced";

    /**
     * When true, the constructor turns on greenDAO SQL logging, zeroes the three stored asset
     * versions, empties the preview table and picks RestApiTestImpl, and the three asset loaders
     * return generated previews instead of reading JSON. The constructor reads it, so it has to be
     * set before init to take effect there.
     */
    private static boolean testMode = false;

    /**
     * Assigned only inside the synchronized block of init; until then getInstance throws
     * IllegalStateException.
     */
    private static DataManager instance;

    private final Context context;
    private final Platform platform;

    private final Configuration configuration;

    /**
     * Three core threads, five maximum and an unbounded LinkedBlockingQueue; with an unbounded
     * queue ThreadPoolExecutor never grows past its core size, so at most three tasks run together
     * and the rest wait in order.
     */
    private final ExecutorService executor;
    private final Serializer serializer;
    private final PreviewDataMapper previewDataMapper;
    private final PreviewParser previewParser;

    /**
     * These three roots are resolved once in the constructor from JaneDataConstant; syncAssets
     * deletes the material folder under sdCardRootDir.
     */
    private final String assetRootDir;
    private final String fakeAssetRootDir;
    private final String sdCardRootDir;

    private final PuzzleResourceDao puzzleResourceDao;
    private final PuzzleResourcePreviewDao puzzleResourcePreviewDao;
    private final PreviewFlagDao previewFlagDao;
    private final PreviewDao previewDao;

    private final J5Provider j5Provider;
    private final J5Mapper j5Mapper;

    /**
     * Not final because initDatabase assigns both; the constructor needs daoSession before any DAO
     * wrapper, and dropLegacyTables uses database to drop the legacy tables.
     */
    private Database database;
    private DaoSession daoSession;

    private final RestApi restApi;

    /**
     * Slot 0 is set by the online font task, 1 by music and 2 by template. The slots stay null
     * until resetSyncFlags runs at the start of syncOnlinePreviews, so the online tasks rely on
     * that call coming first; each reset puts in new objects instead of clearing the old ones.
     */
    private AtomicBoolean[] syncedFlags = new AtomicBoolean[3];

    //  Singleton
    //  单例类
    public static void init(@NonNull Context context, @NonNull ApiConfiguration.Builder apiBuilder) {
        // Double-checked creation: once instance exists, later calls return at once and the
        // builder and context they pass are ignored.
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    // The parameter is replaced with the application context before anything keeps
                    // it, so the singleton and the services it starts never hold the caller's
                    // activity.
                    context = context.getApplicationContext();
                    //  配置文件
                    apiBuilder.applyTo(ApiConfigurationImpl.getInstance());

                    // lastCode is the version code stored on the previous run. When it is 50, a
                    // fixed folder under the SD card root is deleted on every init, whatever the
                    // current code is.
                    int currentCode = apiBuilder.getAppVerCode();
                    int lastCode = ConfigurationImpl.getInstance().getVersionCode();
                    if (lastCode == 50) {
                        FileUtils.deleteDir(SDCardUtils.getSDCardPath() + "PocoJane");
                    }
                    // Runs only on the first init after the app version code changes. For 51 the
                    // carried-video-templates flag and the red-dot defaults are both reset, for 53
                    // only the flag, for 54 only the red-dot defaults, and for other codes nothing
                    // but the stored code. Storing the new code afterwards stops the branch from
                    // running again on the next launch.
                    if (currentCode != lastCode) {
                        if (currentCode == 51) {
                            ConfigurationImpl.getInstance().setAssetVideoTemplatesCarried(false);
                            RedDotConfigurationImpl.getInstance().initDefaults();
                        } else if (currentCode == 53) {
                            ConfigurationImpl.getInstance().setAssetVideoTemplatesCarried(false);
                        } else if (currentCode == 54) {
                            RedDotConfigurationImpl.getInstance().initDefaults();
                        }
                        ConfigurationImpl.getInstance().setVersionCode(currentCode);
                    }
                    // The instance has to exist before syncOnInit, which calls getInstance to
                    // count previews; if the order is reversed, that call throws and is swallowed,
                    // leaving preCount at -1.
                    instance = new DataManager(context);
                    //  铺物料到本地存储
                    AssetsCarryService.start(context);
                    //  同步在线Preview
                    syncOnInit(context);
                }
            }
        }
    }

    /**
     * Decides whether SyncService starts at init. If the database is marked created and its stored
     * version is 9, the service starts at once. Otherwise a persisted launch counter and a preview
     * count decide: the service starts and the counter and database markers are reset, or the
     * counter is only incremented and the service waits for a later launch.
     */
    private static void syncOnInit(@NonNull Context context) {

        Configuration configuration = ConfigurationImpl.getInstance();

        if (configuration.isDbCreated()) {
            if (configuration.getDbVersion() == 9) {
                LogUtils.d("start SyncService and no terrible earchquake");
                SyncService.start(context);
                return;
            }
        }
        int count = configuration.getDbEarthquakeCount();
        int preCount = -1;
        try {
            // The query is wrapped so that any failure leaves preCount at -1. That value never
            // equals 0, so afterwards only the count > 3 condition can start the service.
            preCount = (int) getInstance().countPreviews(0, false, true, 11);
        } catch (Exception ignored) {
        }
        // Example: on a first launch count is 0 and preCount 0, so nothing starts and the counter
        // becomes 1. The next launch sees preCount 0 with count 1 and starts the service. If
        // previews exist, the counter climbs 0, 1, 2, 3, 4 over launches, and the launch that
        // reads 4 starts it.
        if (count > 3 || (preCount == 0 && count >= 1)) {
            LogUtils.d("revise -> start SyncService and no terrible earchquake");
            SyncService.start(context);
            //  reset
            configuration.setDbEarthquakeCount(0);
            //  version
            configuration.setDbCreated(true);
            // The database is marked created and gets the placeholder version, so later launches
            // take the early path only when that placeholder equals 9.
            configuration.setDbVersion(configuration.getDbVersionPlaceholder());
        } else {
            //  regist
            configuration.setDbEarthquakeCount(++count);
        }
    }

    /**
     * Every instance method depends on init having run. Callers that may run earlier must catch
     * the IllegalStateException, as syncOnInit does.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("u should init first");
        }
        return instance;
    }

    //  Constructor
    //  私有构造器
    private DataManager(Context context) {
        this.context = context;
        this.platform = Platform.get();
        this.configuration = ConfigurationImpl.getInstance();
        // Built before initDatabase, so the pool exists even if opening the database fails later
        // in this constructor.
        this.executor = new ThreadPoolExecutor(3, 5, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new JobThreadFactory());
        this.serializer = new Serializer();
        this.previewDataMapper = new PreviewDataMapper();
        this.previewParser = new PreviewParser(serializer, previewDataMapper);
        // The fake asset root needs the context and the other two roots do not; all three are
        // computed once and never change after construction.
        this.assetRootDir = new JaneDataConstant.AssetRootDir().getRootDir();
        this.fakeAssetRootDir = new JaneDataConstant.FakeAssetRootDir(context).getRootDir();
        this.sdCardRootDir = new JaneDataConstant.SDCardRootDir().getRootDir();
        // Must run before the DAO wrappers below because each one reads daoSession; moving it
        // later would throw a NullPointerException.
        initDatabase();
        this.puzzleResourceDao = new PuzzleResourceDaoImpl(daoSession.getPuzzleResourceDao());
        this.puzzleResourcePreviewDao = new PuzzleResourcePreviewDaoImpl(daoSession.getPuzzleResourcePreviewDao());
        this.previewFlagDao = new PreviewFlagDaoImpl(daoSession.getPreviewFlagDao());
        // PreviewDaoImpl receives the three wrappers built just above as well as its own greenDAO
        // DAO, so those have to be created first.
        this.previewDao = new PreviewDaoImpl(daoSession.getPreviewDao(),
                puzzleResourceDao, puzzleResourcePreviewDao, previewFlagDao);
        // Reads the legacy TemplatePreview table, which dropLegacyTables later drops. Migration
        // only uses it while isNeedMigrateJ5 is still set.
        this.j5Provider = new J5Provider(daoSession.getTemplatePreviewDao());
        this.j5Mapper = new J5Mapper();
        // In test mode the asset versions are zeroed, so the next syncAssets treats every bundled
        // version above 0 as new. The preview table is also emptied on every construction.
        if (testMode) {
            QueryBuilder.LOG_SQL = true;
            QueryBuilder.LOG_VALUES = true;
            configuration.setAssetFontVersion(0);
            configuration.setAssetMusicVersion(0);
            configuration.setAssetTemplateVersion(0);
            //  清空数据库
            previewDao.deleteAllPreviews();
            restApi = new RestApiTestImpl();
        } else {
            restApi = new RestApiImpl(previewDataMapper);
        }
    }

    private void initDatabase() {
        // Opens the database named "jane-db" through OpenHelperProxy. getWritableDb runs on the
        // thread that called init, so that first call includes the database open.
        OpenHelperProxy devOpenHelper = new OpenHelperProxy(context, "jane-db");
        database = devOpenHelper.getWritableDb();
        daoSession = new DaoMaster(database).newSession();
    }

    public Context getContext() {
        return context;
    }

    /**
     * The executor that platform callbacks run on, which is the same target callbackWithPreviews
     * posts to through platform.execute.
     */
    public Executor getPlatformExecutor() {
        return platform.callbackExecutor();
    }

    /**
     * Every fetch path ends here. A null callback does nothing, a null or empty list becomes
     * fail(null), and anything else becomes succeed, always delivered through platform.execute and
     * not on the worker thread.
     */
    public void callbackWithPreviews(final List<Preview> previews, final JaneCallbackAdapter<List<Preview>> callback) {
        if (callback != null) {
            platform.execute(new Runnable() {
                @Override
                public void run() {
                    if (previews == null || previews.isEmpty()) {
                        callback.fail(null);
                    } else {
                        callback.succeed(previews);
                    }
                }
            });
        }
    }

    /**
     * Writes the debug-data flag straight onto the ApiConfigurationImpl singleton; nothing in this
     * class reads it back.
     */
    public void setApiEnabled(boolean enabled) {
        ApiConfigurationImpl.getInstance().setDebugData(enabled);
    }

    /**
     * Synchronized on the instance like the per-asset schedulers, so overlapping calls only queue
     * their work one after the other; the loading itself runs later on the executor.
     */
    public synchronized void syncAssets() {

        // Fast path: when the helper says the versions match and every asset is ready, bundled
        // data is skipped and only the online sync is queued, from the calling thread.
        if (AssetSyncHelper.isAssetVersionsMatched() && AssetSyncHelper.isAllAssetsReady()) {

            syncOnlinePreviews();

        } else {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The placeholder flag makes the material folder under the SD root get deleted
                    // only once; after setPlaceholder(true), later slow-path runs go straight to
                    // syncAllAssets.
                    if (!configuration.isPlaceholder()) {
                        FileUtils.deleteDir(sdCardRootDir + JaneDataConstant.FOLDER.MATERIAL_DIR);
                        configuration.setPlaceholder(true);
                    }
                    syncAllAssets();
                }
            });

        }

    }

    /**
     * Each of the three schedulers queues its own task only when its asset needs work, so zero to
     * three tasks run. When none needs work, no task calls checkAllAssetsSynced, and this path by
     * itself does not reach the online sync.
     */
    public void syncAllAssets() {
        syncFontAssets();
        syncMusicAssets();
        syncTemplateAssets();
    }

    /**
     * Reads font.json from the data path that AppFileHelper resolves and parses it with the flag
     * set to true; a null or empty result makes the caller leave its version and synced flag
     * unchanged.
     */
    private List<Preview> loadFontPreviews() {
        if (testMode) {
            return PreviewGenerator.createSimplePreviews();
        }
        String text = AssetManagerHelper.readAsText(context, AppFileHelper.getDataFilePath("font.json"));
        return previewParser.parse(text, true);
    }

    private List<Preview> loadMusicPreviews() {
        if (testMode) {
            return PreviewGenerator.createMusicPreviews();
        }
        String text = AssetManagerHelper.readAsText(context, AppFileHelper.getDataFilePath("music.json"));
        return previewParser.parse(text, true);
    }

    /**
     * Every template file must parse to a non-empty list. If any one gives null or empty, the
     * whole method returns null, so the template sync is skipped entirely and no part of the list
     * is inserted.
     */
    private List<Preview> loadTemplatePreviews() {
        if (testMode) {
            return PreviewGenerator.createPinnedPreviews();
        } else {
            List<Preview> allPreviews = new ArrayList<>();
            for (String fileName : JaneDataConstant.TEMPLATE_FILE_NAMES) {
                String text = AssetManagerHelper.readAsText(context, fileName);
                List<Preview> previews = previewParser.parse(text, true);
                if (previews == null || previews.isEmpty()) {
                    return null;
                } else {
                    allPreviews.addAll(previews);
                }
            }
            return allPreviews;
        }
    }

    /**
     * Lists the stored rows that match the fixed filter value and the given categories, and passes
     * them to refreshPreviews, not to a delete call, whatever the log text says. A null or empty
     * result skips the DAO call. The callers use (true, 7) for fonts, (true, 12) for music and
     * (false, 7, 12) for templates.
     */
    private synchronized void deleteCategoryPreviews(boolean category, int... categoryType) {
        //  check old data
        LogUtils.d("deleteSpecialCategoryAssetPreviews: categories is " + Arrays.toString(categoryType));
        List<Preview> previews = previewDao.listPreviewsByCategories(268435457, category, categoryType);
        if (previews != null && !previews.isEmpty()) {
            LogUtils.d("deleteSpecialCategoryAssetPreviews: size is " + previews.size());
            previewDao.refreshPreviews(previews);
        }
    }

    /**
     * The bundled version, the stored version and the synced flag are read when the task is
     * scheduled, not when it runs. Example: bundled 3, stored 2, synced true gives a run that
     * stores 3; bundled 2, stored 2, synced false gives a run that only sets synced; bundled 1,
     * stored 2, synced true is skipped.
     */
    private synchronized void syncFontAssets() {
        final int newVersion = AssetVersionHelper.readFontVersion();
        final int curVersion = configuration.getAssetFontVersion();
        final boolean isSynced = configuration.isAssetFontsSynced();
        if (newVersion > curVersion || !isSynced) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("sync asset font");
                    //  get the list
                    List<Preview> previews = loadFontPreviews();
                    // Returns before any flag or version changes, so a failed or empty parse
                    // leaves the state that makes the next syncAssets try again.
                    if (previews == null || previews.isEmpty()) {
                        return;
                    }
                    LogUtils.d("sync asset font, size = " + previews.size());
                    //  check old data
                    deleteCategoryPreviews(true, 7);
                    //  insert preview to db
                    previewDao.insertPreviews(previews);
                    // The stored version only moves up, and the comparison uses the values
                    // captured at scheduling time.
                    if (newVersion > curVersion) {
                        configuration.setAssetFontVersion(newVersion);
                    }
                    if (!isSynced) {
                        configuration.setAssetFontsSynced(true);
                    }
                    // Called from the worker thread after this asset's state is stored, so the
                    // check can see this update together with any earlier ones.
                    checkAllAssetsSynced();
                }
            });
        }
    }

    /**
     * Same flow as the font sync, but with music.json, category 12, and the music version and
     * synced flag.
     */
    private synchronized void syncMusicAssets() {
        final int newVersion = AssetVersionHelper.readMusicVersion();
        final int curVersion = configuration.getAssetMusicVersion();
        final boolean isSynced = configuration.isAssetMusicsSynced();
        if (newVersion > curVersion || !isSynced) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("sync asset music");
                    //  get the list
                    List<Preview> previews = loadMusicPreviews();
                    if (previews == null || previews.isEmpty()) {
                        return;
                    }
                    LogUtils.d("sync asset music, size = " + previews.size());
                    //  check old data
                    deleteCategoryPreviews(true, 12);
                    //  insert preview to db
                    previewDao.insertPreviews(previews);
                    if (newVersion > curVersion) {
                        configuration.setAssetMusicVersion(newVersion);
                    }
                    if (!isSynced) {
                        configuration.setAssetMusicsSynced(true);
                    }
                    checkAllAssetsSynced();
                }
            });
        }
    }

    /**
     * Same flow as the font sync, using every template file and the (false, 7, 12) category set
     * for both refreshing the old rows and the list.
     */
    private synchronized void syncTemplateAssets() {
        final int newVersion = AssetVersionHelper.readTemplateVersion();
        final int curVersion = configuration.getAssetTemplateVersion();
        LogUtils.d("newAssetTemplateVersion >>> " + newVersion);
        final boolean isSynced = configuration.isAssetTemplatesSynced();
        if (newVersion > curVersion || !isSynced) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("sync asset template");
                    //  get the list
                    List<Preview> previews = loadTemplatePreviews();
                    if (previews == null || previews.isEmpty()) {
                        return;
                    }
                    LogUtils.d("sync asset template, size = " + previews.size());
                    //  check old data
                    deleteCategoryPreviews(false, 7, 12);
                    //  insert preview to db
                    previewDao.insertPreviews(previews);
                    if (newVersion > curVersion) {
                        LogUtils.d("newAssetTemplateVersion >>> " + newVersion);
                        configuration.setAssetTemplateVersion(newVersion);
                    }
                    if (!isSynced) {
                        configuration.setAssetTemplatesSynced(true);
                    }
                    checkAllAssetsSynced();
                }
            });
        }
    }

    /**
     * Re-reads all three bundled versions and needs exact equality with the stored ones plus all
     * three synced flags. Example: font 3/3, music 2/2 and template bundled 5 against stored 4
     * does nothing until the template task stores 5. A stored version above the bundled one never
     * passes this check.
     */
    private synchronized void checkAllAssetsSynced() {
        //  FONT
        final int fontNewVersion = AssetVersionHelper.readFontVersion();
        final int fontCurVersion = configuration.getAssetFontVersion();
        //  MUSIC
        final int musicNewVersion = AssetVersionHelper.readMusicVersion();
        final int musicCurVersion = configuration.getAssetMusicVersion();
        //  TEMPLATE
        final int templateNewVersion = AssetVersionHelper.readTemplateVersion();
        final int templateCurVersion = configuration.getAssetTemplateVersion();
        //  check
        if (fontNewVersion == fontCurVersion && configuration.isAssetFontsSynced()
                && musicNewVersion == musicCurVersion && configuration.isAssetMusicsSynced()
                && templateNewVersion == templateCurVersion && configuration.isAssetTemplatesSynced()
                ) {
            // Migration runs first, on the same thread, so the rows it inserts are already stored
            // when the online lists are compared with the database.
            migrateJ5Data();
            syncOnlinePreviews();
        }
    }

    /**
     * The event is posted as sticky, so EventBus subscribers that register after this call still
     * get the latest JaneDataSyncedEvent; the Intent goes out as an ordinary broadcast.
     */
    private void sendAssetsSyncedBroadcast() {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ASSETS_SYNCED);
        context.sendBroadcast(intent);
        EventBus.getDefault().postSticky(new JaneDataSyncedEvent());
    }

    //  convert J5
    private void migrateJ5Data() {
        // The three steps share one try, so an exception stops the steps after it in this call.
        // dropLegacyTables still runs, but it only drops tables and clears isNeedMigrateJ5 when
        // all three migrated flags are set, so an unfinished step is tried again on a later sync.
        if (configuration.isNeedMigrateJ5()) {
            try {
                migrateJ5Fonts();
                migrateJ5Music();
                migrateJ5Templates();
            } catch (Exception e) {
                //  Do nothing
            }
            dropLegacyTables();
        }
    }

    /**
     * Maps the legacy category-7 rows to previews and reconciles them through removeStalePreviews,
     * then deletes the legacy font folder. The migrated flag is set only when nothing threw before
     * it.
     */
    private void migrateJ5Fonts() {
        if (!configuration.isJ5FontMigrated()) {
            //  delete old previews
            removeStalePreviews(j5Mapper.toPreviews(j5Provider.getPreviewsTheme7()), true, 7);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_FONTS_DIR);
            //  flag
            configuration.setJ5FontMigrated(true);
        }
    }

    /**
     * Same steps as the font migration, for the legacy category-12 rows and the legacy music
     * folder.
     */
    private void migrateJ5Music() {
        if (!configuration.isJ5MusicMigrated()) {
            //  delete old previews
            removeStalePreviews(j5Mapper.toPreviews(j5Provider.getPreviewsTheme12()), true, 12);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_MUSICS_DIR);
            //  flag
            configuration.setJ5MusicMigrated(true);
        }
    }

    /**
     * Reconciles the legacy rows outside categories 7 and 12 with the (false, 7, 12) filter, then
     * deletes each legacy template folder. Any failing call before the flag leaves the step to run
     * again later.
     */
    private void migrateJ5Templates() {
        if (!configuration.isJ5TemplateMigrated()) {
            //  delete old previews
            removeStalePreviews(j5Mapper.toPreviews(j5Provider.getPreviewsExcludingThemes7And12()), false, 7, 12);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_VIDEO_DIR);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_PUZZLE_WALL_DIR);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_PUZZLE_NOTE_DIR);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_COVER_DIR);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_PHOTO_SPLICE_DIR);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_LONG_DIR);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_VISITING_CARD_DIR);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_POST_CARD_DIR);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_LONG_UNIVERSAL_DIR);
            FileUtils.deleteDir(SDCardUtils.getSDCardPath() + JaneDataConstant.J5.FOLDER.J5_NEW_STYLE_DIR);
            //  flag
            configuration.setJ5TemplateMigrated(true);
        }
    }

    //  delete the dirs of previews already in db, then save the given previews
    private void removeStalePreviews(List<Preview> previews, boolean category, int... categoryType) {
        // findPreviewsToRemove strips the previews already stored from the given list, and their
        // directories go to FileUtils.deleteDir. Only the remaining, not yet stored previews are saved. If
        // every one was already stored, nothing is saved.
        if (previews != null && !previews.isEmpty()) {
            List<Preview> commonPreviews = findPreviewsToRemove(previews, category, categoryType);
            if (commonPreviews != null) {
                for (Preview commonPreview : commonPreviews) {
                    FileUtils.deleteDir(commonPreview.getDirPath());
                }
            }
            if (!previews.isEmpty()) {
                previewDao.insertPreviews(previews);
            }
        }
    }

    /**
     * Drops the four legacy tables with the if-exists option, so tables already gone do not throw.
     * isNeedMigrateJ5 is cleared once all three flags are set, even if a drop threw and the
     * exception was swallowed.
     */
    private void dropLegacyTables() {
        if (configuration.isJ5FontMigrated()
                && configuration.isJ5MusicMigrated()
                && configuration.isJ5TemplateMigrated()) {
            try {
                PreviewDicDao.dropTable(database, true);
                ResArrDao.dropTable(database, true);
                TemplatePreviewDao.dropTable(database, true);
                ThumbDao.dropTable(database, true);
            } catch (Exception e) {
                //  Do nothing
            }
            configuration.setNeedMigrateJ5(false);
        }
    }

    /**
     * The assets-synced broadcast goes out before any online data arrives. Resetting the flags
     * first is required, because the three queued tasks index syncedFlags and would hit null slots
     * on the first run otherwise.
     */
    public void syncOnlinePreviews() {
        sendAssetsSyncedBroadcast();
        LogUtils.d("syncOnlinePreviews >>> " + System.currentTimeMillis());
        resetSyncFlags();
        syncFontOnline();
        syncMusicOnline();
        syncTemplateOnline();
    }

    /**
     * Returns the common previews found by takeCommonPreviews, or null, and also strips those
     * previews from latestPreviews in place, which the callers rely on.
     */
    private List<Preview> findPreviewsToRemove(List<Preview> latestPreviews, boolean category, int... categoryType) {
        List<Preview> oldPreviews = previewDao.listPreviewsByCategories(268435457, category, categoryType);
        return takeCommonPreviews(latestPreviews, oldPreviews);
    }

    /**
     * Example: latest [A, B, C] against stored [B, C, D], where the set operation matches B and C,
     * leaves latest as [A] and returns [B, C]. removeAll goes by Preview.equals. An empty or null
     * common set returns null and leaves latest unchanged.
     */
    private List<Preview> takeCommonPreviews(List<Preview> latestPreviews, List<Preview> oldPreviews) {
        final List<Preview> commonPreviews = PreviewSetOperation.findCommonPreviews(latestPreviews, oldPreviews);
        if (latestPreviews != null && !latestPreviews.isEmpty()
                && commonPreviews != null && !commonPreviews.isEmpty()) {
            latestPreviews.removeAll(commonPreviews);
        }
        return commonPreviews == null || commonPreviews.isEmpty() ? null : commonPreviews;
    }

    /**
     * Uses a different fixed filter value from the common-preview lookup, then hands the stored
     * list and the already trimmed latest list to deleteDiffPreviews.
     */
    private void deleteUnmatchedPreviews(List<Preview> latestPreviews, boolean category, int... categoryType) {
        //  has common but not in latestPreviews
        List<Preview> oldPreviews = previewDao.listPreviewsByCategories(16777232, category, categoryType);
        deleteDiffPreviews(latestPreviews, oldPreviews);
    }

    /**
     * The previews left by excludeDuplicatePreviews go to refreshPreviews, and each downloaded one
     * also has its directory deleted; undownloaded ones keep their files untouched.
     */
    private void deleteDiffPreviews(List<Preview> latestPreviews, List<Preview> oldPreviews) {
        List<Preview> diffPreviews = PreviewSetOperation.excludeDuplicatePreviews(latestPreviews, oldPreviews);
        if (diffPreviews != null && !diffPreviews.isEmpty()) {
            for (Preview diffPreview : diffPreviews) {
                previewDao.refreshPreviews(diffPreviews);
                if (diffPreview.isDownloaded()) {
                    FileUtils.deleteDir(diffPreview.getDirPath());
                }
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    private void relinkPreviews(List<Preview> latestPreviews, boolean category, int... categoryType) {
        List<Preview> fixedPreviews = previewDao.listPreviewsByCategories(16777217, category, categoryType);
        Map<List<Preview>, List<Preview>> previewsMap = splitPreviews(latestPreviews, fixedPreviews);
        if (category || previewsMap == null || previewsMap.isEmpty()) {
            //  do nothing
        } else {
            for (List<Preview> onlines : previewsMap.keySet()) {
                List<Preview> damages = previewsMap.get(onlines);
                if (onlines != null && !onlines.isEmpty()
                        && damages != null && !damages.isEmpty()
                        && onlines.size() == damages.size()) {
                    for (Preview online : onlines) {
                        for (Preview damage : damages) {
                            if (damage.getPreviewId().equals(online.getPreviewId())
                                    && !TextUtils.isEmpty(online.getRelateId())
                                    && TextUtils.isEmpty(damage.getRelateId())) {
                                // Each save is wrapped on its own, so one failing update does not
                                // stop the remaining pairs from being relinked.
                                try {
                                    //  recover the relate-id
                                    damage.setRelateId(online.getRelateId());
                                    //  update the damaged
                                    saveOrUpdatePreview(damage);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes invalid stored rows first, which shrinks oldPreviews before the comparison. The
     * result maps the common list to the remaining stored list, a single entry, or is null when
     * latest is empty or nothing is shared.
     */
    private Map<List<Preview>, List<Preview>> splitPreviews(List<Preview> latestPreviews, List<Preview> oldPreviews) {
        //  check invalid previews(without file) and delete
        removeInvalidPreviews(oldPreviews);
        List<Preview> commonPreviews = PreviewSetOperation.findCommonPreviews(latestPreviews, oldPreviews);
        Map<List<Preview>, List<Preview>> previewsMap = null;
        if (latestPreviews != null && !latestPreviews.isEmpty()
                && commonPreviews != null && !commonPreviews.isEmpty()) {
            latestPreviews.removeAll(commonPreviews);
            previewsMap = new HashMap<>();
            //  damaged previews aka old previews
            previewsMap.put(commonPreviews, oldPreviews);
        }
        return previewsMap;
    }

    /**
     * A stored preview is invalid when its directory path is not a directory, or when its first
     * master resource is missing or points at a file that does not exist. Invalid ones go through
     * deletePreview, which keeps the row, and leave the list through iterator.remove, which avoids
     * a ConcurrentModificationException.
     */
    private void removeInvalidPreviews(final List<Preview> previews) {
        if (previews == null || previews.isEmpty()) {
            return;
        }
        Iterator<Preview> iterator = previews.iterator();
        while (iterator.hasNext()) {
            boolean needDelete = false;
            Preview next = iterator.next();
            String dirName = next.getDirPath();
            if (!FileUtils.isDir(dirName)) {
                needDelete = true;
            } else {
                PuzzleResource firstResource = PreviewHelper.getFirstMasterResource(next);
                if (firstResource == null
                        || !FileUtils.isFileExists(firstResource.getFilePath())) {
                    needDelete = true;
                }
            }
            if (needDelete) {
                deletePreview(next);
                iterator.remove();
            }
        }
    }

    /**
     * Order matters because each step changes previews in place: common ones are stripped first,
     * so they are neither refreshed nor inserted again; the unmatched check and the relink then
     * see the reduced list; whatever is left is inserted as new. A null or empty fetch changes
     * nothing, and the caller still sets its flag.
     */
    private synchronized void syncPreviewCategory(List<Preview> previews, boolean category, int... categoryType) {
        if (previews != null && !previews.isEmpty()) {
            //  find common
            findPreviewsToRemove(previews, category, categoryType);
            //  check old data
            deleteUnmatchedPreviews(previews, category, categoryType);
            //  relink to the damaged previews
            relinkPreviews(previews, category, categoryType);
            //  find out the new data
            if (!previews.isEmpty()) {
                LogUtils.d("sync online preview(category = " + (category ? categoryType[0] : "template") + "), size = " + previews.size());
                //  insert preview to db
                previewDao.insertPreviews(previews);
            }
            // For a category sync the log shows only categoryType[0]; the count query runs even
            // when nothing was inserted.
            LogUtils.d("sync online preview(category = " + (category ? categoryType[0] : "template") + "), db size = " + countPreviews(0, false, category, categoryType));
        }
    }

    /**
     * Feeds getCombinedPreviews into category 7. The flag is set whether or not the fetch returned
     * data, so an empty reply does not stop the final completion signal.
     */
    private synchronized void syncFontOnline() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Preview> latestPreviews = restApi.getCombinedPreviews();
                syncPreviewCategory(latestPreviews, true, 7);
                syncedFlags[0].set(true);
                onPreviewSynced();
            }
        });
    }

    /**
     * Feeds getTemplatePreviews into category 12, then sets slot 1 and checks for completion.
     */
    private synchronized void syncMusicOnline() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Preview> latestPreviews = restApi.getTemplatePreviews();
                syncPreviewCategory(latestPreviews, true, 12);
                syncedFlags[1].set(true);
                onPreviewSynced();
            }
        });
    }

    /**
     * Feeds getTemplateAndFontPreviews into the (false, 7, 12) template reconciliation, then sets
     * slot 2.
     */
    private synchronized void syncTemplateOnline() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Preview> latestPreviews = restApi.getTemplateAndFontPreviews();
                syncPreviewCategory(latestPreviews, false, 7, 12);
                syncedFlags[2].set(true);
                onPreviewSynced();
            }
        });
    }

    /**
     * Puts in three new false flags instead of clearing the old objects; tasks read the array slot
     * when they finish, so they mark whichever objects are current by then.
     */
    private void resetSyncFlags() {
        syncedFlags[0] = new AtomicBoolean(false);
        syncedFlags[1] = new AtomicBoolean(false);
        syncedFlags[2] = new AtomicBoolean(false);
    }

    private boolean allOnlineSynced() {
        return syncedFlags[0].get() && syncedFlags[1].get() && syncedFlags[2].get();
    }

    /**
     * Synchronized, so the three finishing tasks check one at a time; the first to find all flags
     * set starts RedDotConfigurationService, resets the flags and reports SyncService.sendSynced,
     * and the later calls then see false and only log.
     */
    private synchronized void onPreviewSynced() {
        LogUtils.d("Online Previews are synced");
        if (allOnlineSynced()) {
            LogUtils.d("Online Previews are synced and locks are released");
            RedDotConfigurationService.start(context);
            resetSyncFlags();
            SyncService.sendSynced(context);
        }
    }

    //  Save
    //  保存到本地
    public void saveOrUpdatePreview(Preview preview) {
        if (preview == null) {
            return;
        }
        // A preview found in the off-shelf cache is never written to the database; the new object
        // replaces the cached one.
        Preview onlinePreview = OffShelfCachesManager.getInstance().obtain(preview.getPreviewId());
        if (onlinePreview != null) {
            //  off-shelf preview, only cache it
            OffShelfCachesManager.getInstance().push(preview);
            return;
        }
        //  get previous matched preview from db
        Preview oldPreview = previewDao.findPreviewByCategory(preview.getPreviewId(), preview.getCategory());
        if (oldPreview == null) {
            return;
        }
        // The database row id, not the preview id, is what updatePreview keys on, so it is copied
        // from the stored row.
        Long oldId = oldPreview.getId();
        if (oldId == null || oldId <= 0) {
            //  invalid id
            return;
        }
        preview.setId(oldId);
        //  check relate-id
        if (!TextUtils.isEmpty(oldPreview.getRelateId()) && TextUtils.isEmpty(preview.getRelateId())) {
            //  copy from old
            preview.setRelateId(oldPreview.getRelateId());
        }
        //  adjust the inner ids to match the stored ones
        List<PuzzleResource> currentResources = preview.getPuzzleResourcesSimply();
        // Only the first resource of each side is aligned; later resources in the current list
        // keep whatever ids they carry.
        List<PuzzleResource> oldResources = oldPreview.getPuzzleResourcesMaster();
        if (currentResources != null && !currentResources.isEmpty()
                && oldResources != null && !oldResources.isEmpty()) {
            PuzzleResource cur = currentResources.get(0);
            PuzzleResource old = oldResources.get(0);
            cur.setId(old.getId());
            cur.setPreviewId(oldId);
            PuzzleResourcePreview curExplorerPreview = cur.getPuzzleResourcePreviewSimply();
            if (curExplorerPreview != null) {
                //  the get method needs special grace to aviod from crashing
                PuzzleResourcePreview oldExplorerPreview = null;
                // A failing lookup of the stored resource preview is treated the same as none,
                // which detaches the current one.
                try {
                    oldExplorerPreview = old.getPuzzleResourcePreview();
                } catch (Exception ignored) {
                }
                if (oldExplorerPreview == null) {
                    cur.setPuzzleResourcePreviewSimply(null);
                } else {
                    //  check the oldExplorerPreview id
                    Long oldExplorerPreviewId = oldExplorerPreview.getId();
                    if (oldExplorerPreviewId == null || oldExplorerPreviewId <= 0) {
                        cur.setPuzzleResourcePreviewSimply(null);
                    } else {
                        curExplorerPreview.setId(oldExplorerPreviewId);
                        //  merge the lock status
                        int oldLockStatus = oldExplorerPreview.getIntegerUnlock();
                        int newLockStatus = curExplorerPreview.getIntegerUnlock();
                        // The lock statuses are combined with a bitwise OR. Example: stored 1 and
                        // incoming 2 give 3; stored 0 and incoming 0 stay 0.
                        curExplorerPreview.setUnlock(oldLockStatus | newLockStatus);
                        cur.setPuzzleResourcePreviewId(oldExplorerPreviewId);
                    }
                }
            }
        }
        //  get flag of the current one
        PreviewFlag curFlag = preview.getPreviewFlagSimply();
        // Without a flag on the incoming preview, the stored flag row is left out of the update
        // entirely.
        if (curFlag == null) {
            //  go update the preview info to db
            previewDao.updatePreview(preview);
        } else {
            PreviewFlag oldFlag = oldPreview.getPreviewFlagMaster();
            //  if the old preview has no flag, try to get it from the db
            if (oldFlag == null) {
                // Falls back to a database lookup by preview id and category when the stored
                // preview came back without its master flag.
                oldFlag = previewFlagDao.findFlag(preview.getPreviewId(), preview.getCategory());
            }
            if (oldFlag == null) {
                //  really has no oldFlag, go update
                previewDao.updatePreview(preview);
            } else {
                //  check the oldFlag id
                Long oldFlagId = oldFlag.getId();
                if (oldFlagId == null || oldFlagId <= 0) {
                    previewDao.updatePreview(preview);
                } else {
                    //  set the history timestamp
                    long historyTs = oldFlag.getHistoryTimestamp();
                    // Only a positive stored history timestamp overrides the incoming one; 0 or
                    // less keeps the new value.
                    if (historyTs > 0) {
                        curFlag.setHistoryTimestamp(historyTs);
                    }
                    // Reusing the stored flag id on both the flag and the preview's foreign key
                    // makes the update overwrite that flag row.
                    curFlag.setId(oldFlagId);
                    preview.setPreviewFlagId(oldFlagId);
                    previewDao.updatePreview(preview);
                }
            }
        }
    }

    /**
     * The row is kept, not removed. For a downloaded online preview, its directory goes to
     * FileUtils.deleteDir and its download state and file path are cleared. The resource preview is
     * relocked. A flagged asset gets the hide bit (its directory stays), an online preview loses
     * its new bit, and the whole preview is then written back through saveOrUpdatePreview.
     */
    public void deletePreview(Preview preview) {
        if (preview != null) {
            // Assets never lose their files here; only an online preview that is marked downloaded
            // has its directory removed.
            if (!preview.isAsset() && preview.isDownloaded()) {
                //  delete file if it's not an asset
                //  and it's downloaded
                FileUtils.deleteDir(preview.getDirPath());
                preview.setDownloaded(false);
                PuzzleResource puzzleResource = PreviewHelper.getFirstMasterResource(preview);
                if (puzzleResource != null) {
                    puzzleResource.setFilePath(null);
                }
            }
            //  relock the resource preview
            PuzzleResourcePreview explorerPreview = PreviewHelper.getFirstResourcePreview(preview);
            if (explorerPreview != null) {
                explorerPreview.relock();
            }
            //  donnot clear the flag
            PreviewFlag previewFlag = preview.getPreviewFlagMaster();
            if (previewFlag != null) {
                // The bit changes go through PreviewFlagBlackBox and only when a master flag
                // exists; without one, the relock and the save still happen.
                int flag = previewFlag.getIntegerFlag();
                if (preview.isAsset()) {
                    flag = PreviewFlagBlackBox.setFlagEight(flag);
                } else {
                    flag = PreviewFlagBlackBox.clearFlagSixteen(flag);
                    previewFlag.setNewTimestamp(0);
                }
                previewFlag.setFlag(flag);
            }
            saveOrUpdatePreview(preview);
        }
    }

    /**
     * Goes through the collection one preview at a time; null entries are ignored by
     * deletePreview, and each one is saved on its own.
     */
    public void deletePreviews(Collection<Preview> previews) {
        if (previews != null && !previews.isEmpty()) {
            for (Preview p : previews) {
                deletePreview(p);
            }
        }
    }

    /**
     * A null callback throws at once on the caller's thread. Lookup order is database, then
     * off-shelf cache, then server. Category 1 searches (false, 7, 12), 2 searches (true, 7) and 3
     * searches (true, 12); any other value throws IllegalArgumentException on the worker thread
     * after this method returns, so the callback gets no result.
     */
    public void fetchPreviewWithCallback(final String previewId, final int category, final JaneCallbackAdapter<List<Preview>> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Give me the fucking Callback");
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Preview preview = null;
                if (category == 1) {
                    preview = findPreviewInCategories(previewId, false, 7, 12);
                } else if (category == 2) {
                    preview = findPreviewInCategories(previewId, true, 7);
                } else if (category == 3) {
                    preview = findPreviewInCategories(previewId, true, 12);
                } else {
                    throw new IllegalArgumentException("The Big Category is illegal");
                }
                if (preview != null) {
                    sendPreviewWithRelated(preview, callback);
                } else {
                    preview = OffShelfCachesManager.getInstance().obtain(previewId);
                    if (preview != null) {
                        sendPreviewWithRelated(preview, callback);
                    } else {
                        List<Preview> previews = null;
                        //  fetch from the server
                        Map<String, Pair<Preview, Boolean>> apiMap = restApi.getPreviewStatuses(previewId);
                        if (apiMap != null && !apiMap.isEmpty()) {
                            previews = new ArrayList<>();
                            Pair<Preview, Boolean> pair;
                            for (String key : apiMap.keySet()) {
                                pair = apiMap.get(key);
                                preview = pair.first;
                                if (pair.second) {
                                    OffShelfCachesManager.getInstance().push(preview);
                                }
                                previews.add(preview);
                                List<Preview> writtenRequisites = getRequisitePreviews(preview);
                                if (writtenRequisites != null && !writtenRequisites.isEmpty()) {
                                    previews.addAll(writtenRequisites);
                                }
                            }
                        }
                        callbackWithPreviews(previews, callback);
                    }
                }
            }
        });
    }

    /**
     * The list always holds at least the given preview, so the callback always receives succeed.
     */
    private void sendPreviewWithRelated(Preview preview, JaneCallbackAdapter<List<Preview>> callback) {
        List<Preview> previews = new ArrayList<>();
        previews.add(preview);
        List<Preview> writtenRequisites = getRequisitePreviews(preview);
        if (writtenRequisites != null) {
            previews.addAll(writtenRequisites);
        }
        callbackWithPreviews(previews, callback);
    }

    //  MAKE SURE YOU MUST CALL THIS METHOD IN BACKGROUD
    public List<Preview> getRequisitePreviews(Preview preview) {
        List<Preview> previews = null;
        if (preview != null) {
            previews = new ArrayList<>();
            List<Preview> reqFontPreviews = getPreviewsByIds(7, preview.getRequisiteFontIds());
            if (reqFontPreviews != null) {
                previews.addAll(reqFontPreviews);
            }
            List<Preview> reqMusicPreviews = getPreviewsByIds(12, preview.getRequisiteMusicIds());
            if (reqMusicPreviews != null) {
                previews.addAll(reqMusicPreviews);
            }
            if (previews.isEmpty()) {
                previews = null;
            }
        }
        return previews;
    }

    /**
     * Ids found in neither place are skipped, and a null or empty id list, or no hits at all,
     * returns null.
     */
    private List<Preview> getPreviewsByIds(int category, List<String> ids) {
        List<Preview> previews = null;
        if (ids != null && !ids.isEmpty()) {
            previews = new ArrayList<>();
            Preview pre = null;
            for (String id : ids) {
                pre = findPreviewByIdAndCategory(id, category);
                if (pre == null) {
                    pre = OffShelfCachesManager.getInstance().obtain(id);
                }
                if (pre != null) {
                    previews.add(pre);
                }
            }
            if (previews.isEmpty()) {
                previews = null;
            }
        }
        return previews;
    }

    //  获取单一的Preview
    public Preview findPreviewByIdAndCategory(String previewId, int category) {
        // getRequisitePreviews uses this first for each id before turning to the off-shelf cache.
        return previewDao.findPreviewByCategory(previewId, category);
    }

    public Preview findPreviewInCategories(String previewId, boolean category, int... categoryType) {
        // fetchPreviewWithCallback uses this lookup for categories 1 to 3 before turning to the
        // off-shelf cache.
        return previewDao.findPreviewByFlagAndCategories(previewId, category, categoryType);
    }

    public Preview findPreviewWithFlags(String previewId, boolean category, boolean filterAd, int... categoryType) {
        return previewDao.findPreviewByFlagsAndCategories(previewId, category, filterAd, categoryType);
    }

    public Preview findPreviewFiltered(String previewId, boolean filterHiddenOrNot) {
        return previewDao.findPreviewByFlag(previewId, filterHiddenOrNot);
    }

    public Preview findLatestPreview(String previewId, int category) {
        return previewDao.findPreviewByKey(previewId, category);
    }

    public List<Preview> listPreviewsInCategories(boolean category, int... categoryType) {
        // Same DAO query as listPreviewsByType with the filter fixed at 0.
        return previewDao.listPreviewsByCategories(0, category, categoryType);
    }

    public List<Preview> listPreviewsByType(int mtType, boolean category, int... categoryType) {
        return previewDao.listPreviewsByCategories(mtType, category, categoryType);
    }

    public List<Preview> listPreviewsByFlags(int mtType, boolean aistedCertain, boolean filterAd, int... categoryType) {
        return previewDao.listPreviewsByFlags(mtType, aistedCertain, filterAd, categoryType);
    }

    public long countPreviews(int mtLimit, boolean alsited, boolean filterAd, int... predefinedCategoryTypes) {
        // syncOnInit calls this with (0, false, true, 11) and treats a result of 0 as an empty
        // database.
        return previewDao.countPreviewsByFlags(mtLimit, alsited, filterAd, predefinedCategoryTypes);
    }

    public long countPreviewsFiltered(int mtFilter, Boolean isAprilFool, int categoryFilter, Boolean categoryType, boolean filterHiddenOrNot) {
        return previewDao.countPreviews(mtFilter, isAprilFool, categoryFilter, categoryType, filterHiddenOrNot);
    }

    public List<Preview> listPreviewsWithLimit(int mtFilter, boolean isAprilFool, int categoryFilter) {
        return previewDao.listPreviewsByFlagAndCategory(mtFilter, isAprilFool, categoryFilter);
    }

    public List<Preview> listPreviewsPagedBoxed(int mtFilter, boolean isAprilFool, int categoryFilter, boolean categoryType, Integer offsetAndPageSize) {
        return previewDao.listPreviewsFilteredNullable(mtFilter, isAprilFool, categoryFilter, categoryType, offsetAndPageSize);
    }

    public List<Preview> listPreviewsPaged(int mtFilter, boolean isAprilFool, int categoryFilter, boolean categoryType, int offsetAndPageSize) {
        return previewDao.listPreviewsFilteredPaged(mtFilter, isAprilFool, categoryFilter, categoryType, offsetAndPageSize);
    }

    public List<Preview> listPreviewsByRange(int startPosition, int endPosition, boolean ordering) {
        return previewDao.listPreviewsByStatus(startPosition, endPosition, ordering);
    }

    public List<Preview> listPreviewsByRangeInts(int mtFilter, int categoryFilter, int categoryType) {
        return previewDao.listPreviews(mtFilter, categoryFilter, categoryType);
    }

    public List<Preview> listPreviewsByRangeFlag(int mtFilter, int categoryFlag, int categoryType, boolean ordering) {
        return previewDao.listPreviewsFiltered(mtFilter, categoryFlag, categoryType, ordering);
    }

    public List<Preview> listPreviewsByCategory(int mtFilter, boolean isAprilFool) {
        return previewDao.listPreviewsByFlag(mtFilter, isAprilFool);
    }

    public Preview findPreviewById(String previewId) {
        return previewDao.findPreview(previewId);
    }

    public List<Preview> listActivePreviews() {
        // These four range queries differ only in the second argument, 1 or 4; the by-category
        // versions replace the final -1 with categoryFlag.
        return previewDao.listPreviewsInRange(0, 1, -1, -1);
    }

    public List<Preview> listActivePreviewsByCategory(int categoryFlag) {
        return previewDao.listPreviewsInRange(0, 1, -1, categoryFlag);
    }

    public List<Preview> listInactivePreviews() {
        return previewDao.listPreviewsInRange(0, 4, -1, -1);
    }

    public List<Preview> listInactivePreviewsByCategory(int categoryFlag) {
        return previewDao.listPreviewsInRange(0, 4, -1, categoryFlag);
    }

    public void clearFlagOne() {
        // These four clear methods pass 1, 2, 4 and 8 to deletePreviewsByCategory and do nothing
        // else.
        previewDao.deletePreviewsByCategory(1);
    }

    public void clearFlagTwo() {
        previewDao.deletePreviewsByCategory(2);
    }

    public void clearFlagFour() {
        previewDao.deletePreviewsByCategory(4);
    }

    public void clearFlagEight() {
        previewDao.deletePreviewsByCategory(8);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the same pool the sync tasks use; work queued here waits behind them, because at
     * most three threads run at a time.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    public Serializer getSerializer() {
        return serializer;
    }

    public PreviewDataMapper getPreviewDataMapper() {
        return previewDataMapper;
    }

    public PreviewParser getPreviewParser() {
        return previewParser;
    }

    public String getAssetRootDir() {
        return assetRootDir;
    }

    public String getFakeAssetRootDir() {
        return fakeAssetRootDir;
    }

    public String getSdCardRootDir() {
        return sdCardRootDir;
    }

    /**
     * Writing through this DAO skips the id, lock and flag alignment that saveOrUpdatePreview
     * applies.
     */
    public PreviewDao getPreviewDao() {
        return previewDao;
    }

    /**
     * Names pool threads "jane_data_" plus a counter starting at 0, so the three core threads are
     * jane_data_0, jane_data_1 and jane_data_2.
     */
    private static class JobThreadFactory implements ThreadFactory {
        private int threadCounter = 0;

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "jane_data_" + threadCounter++);
        }
    }

}
