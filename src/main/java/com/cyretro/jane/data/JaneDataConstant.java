/*
 * Collects the constants of the data layer: database name and version limit, SharedPreferences
 * file names and keys, folder and file names for materials, and integer codes for categories,
 * material types, unlock ways, labels, data sources and preview flags. Paths are joined with
 * File.separator, which is not a compile-time constant, so those fields are computed when the
 * interface is initialised rather than inlined into callers. RootDir chooses the prefix that
 * relative folder names are appended to: external storage, an app cache subfolder or nothing.
 */
package com.cyretro.jane.data;

import android.content.Context;
import android.os.Environment;

import com.cyretro.jane.data.protheus.AppFileHelper;
import com.cyretro.jane.data.utils.CacheDirHelper;

import java.io.File;

/**
 * 类 JaneDataConstant
 * 地 位  source-data 工程的常量
 *
 */

public interface JaneDataConstant {
    String DB_NAME = "jane-db";
    int MIN_SUPPORTED_VERSION = 11;
    int INVALID_VALUE = -1;

    /**
     * Older layout rooted at ROOT_DIR/appdata. With '/' as the separator, J5_VIDEO_DIR resolves to
     * PocoJane/appdata/Resource/Video and J5_FONTS_DIR to PocoJane/appdata/Fonts. Like ROOT_DIR,
     * these paths are relative and carry no storage prefix.
     */
    @Deprecated
    interface J5 {
        interface FOLDER {
            // App 数据目录（文件）
            String J5_APP_DATA_DIR = JaneDataConstant.FOLDER.ROOT_DIR + File.separator + "appdata";

            /**
             * The template-resource folders below all sit under this Resource folder, while fonts
             * and musics sit directly in appdata.
             */
            String J5_RESOURCE_DIR = J5_APP_DATA_DIR + File.separator + "Resource";
            String J5_VIDEO_DIR = J5_RESOURCE_DIR + File.separator + "Video";
            String J5_PUZZLE_WALL_DIR = J5_RESOURCE_DIR + File.separator + "PuzzleWall";
            String J5_PUZZLE_NOTE_DIR = J5_RESOURCE_DIR + File.separator + "PuzzleNote";
            String J5_COVER_DIR = J5_RESOURCE_DIR + File.separator + "Cover";
            String J5_PHOTO_SPLICE_DIR = J5_RESOURCE_DIR + File.separator + "PhotoSplice";
            String J5_LONG_DIR = J5_RESOURCE_DIR + File.separator + "Long";
            String J5_VISITING_CARD_DIR = J5_RESOURCE_DIR + File.separator + "VisitingCard";
            String J5_POST_CARD_DIR = J5_RESOURCE_DIR + File.separator + "PostCard";
            String J5_LONG_UNIVERSAL_DIR = J5_RESOURCE_DIR + File.separator + "LongUniversal";
            String J5_NEW_STYLE_DIR = J5_RESOURCE_DIR + File.separator + "NewStyle";

            String J5_FONTS_DIR = J5_APP_DATA_DIR + File.separator + "Fonts";
            String J5_MUSICS_DIR = J5_APP_DATA_DIR + File.separator + "Musics";
        }
    }

    /**
     * SharedPreferences 的名字
     */
    interface SP_NAME {
        /**
         * Three separate preference files; the same key names a different entry in each file it is
         * used with.
         */
        String JANE_DATA = "jane_data";
        String JANE_DATA_API = "jane_data_api";
        String JANE_DATA_RED_POINT = "jane_data_red_point";    // 模板的小红点
    }

    /**
     * SharedPreferences 的 key
     */
    interface SP_KEY {
        /**
         * Keys are bare strings with no per-file prefix, so which SP_NAME file a key belongs to is
         * decided where it is read or written.
         */
        String IS_J5_TEMPLATE_MIGRATED = "is_j5_template_migrated";
        String IS_NEED_MIGRATE_J5 = "is_need_migrate_j5";
        String IS_PREVIEW_HEIGHT_REVISED = "is_preview_height_revised";

        String IS_PREPARED = "is_prepared";
        String MATERIAL_REPO_COUNT = "material_repo_count";

        String TEMPLATE_CATEGORY_TIPS = "template_category_tips";
        String TEMPLATE_CATEGORY_PROPORTION_TIPS = "template_category_proportion_tips";
        String MATERIAL_ENTRANCE_TIPS = "material_entrance_tips";
        String MATERIAL_REPO_TITLE_TIPS = "material_repo_title_tips";
        String MATERIAL_REPO_PROPORTION_TIPS = "material_repo_proportion_tips";

        String IS_DEBUG = "is_debug";
        String IS_DEBUG_DATA = "is_debug_data";

        String APP_VER_NAME = "app_ver_name";
        String APP_VER_CODE = "app_ver_code";

        String MATERIAL_PLATFORM_VERSION = "material_platform_version";
        String MATERIAL_PLATFORM_VIDEO_TEMPLATE_VERSION = "material_platform_video_template_version";
        String MATERIAL_PLATFORM_MUSIC_VERSION = "material_platform_music_version";
        String MATERIAL_PLATFORM_FONT_VERSION = "material_platform_font_version";

        String POCO_SERVICE_TEMPLATE_VERSION = "poco_service_template_version";
        String POCO_SERVICE_FONT_VERSION = "poco_service_font_version";

        String VERSION_CODE = "version_code";

        String IS_DB_CREATED = "is_db_created";

        String DB_VERSION = "db_version";
        String DB_VERSION_PLACEHOLDER = "db_version_placeholder";
        String DB_EARTHQUAKE_COUNT = "db_earthquake_count";
        String IS_PLACEHOLDER = "is_placeholder";

        String ASSET_FONT_VERSION = "asset_font_version";
        String ASSET_MUSIC_VERSION = "asset_music_version";
        String ASSET_TEMPLATE_VERSION = "asset_template_version";

        // 是否已经将 assets 字体同步到数据库
        String IS_ASSET_FONTS_SYNCED = "is_asset_fonts_synced";

        // 是否已经将 assets 音乐同步到数据库
        String IS_ASSET_MUSICS_SYNCED = "is_asset_musics_synced";

        // 是否已经将 assets 素材同步到数据库
        String IS_ASSET_TEMPLATES_SYNCED = "is_asset_templates_synced";

        String IS_ASSET_VIDEO_TEMPLATES_CARRIED = "is_asset_video_templates_carried";
        String IS_ASSET_MUSICS_CARRIED = "is_asset_musics_carried";

        String IS_J5_FONT_MIGRATED = "is_j5_font_migrated";
        String IS_J5_MUSIC_MIGRATED = "is_j5_music_migrated";
    }

    /**
     * Only MATERIAL_DIR is built on ROOT_DIR. The other names are bare or nested under
     * TEMPLATE_DIR, e.g. VIDEO_TEMPLATE_DIR is template/video with '/', so they form full paths
     * only once appended to a prefix such as a RootDir.
     */
    interface FOLDER {
        // App 根目录
        String ROOT_DIR = "PocoJane";

        String DATA_DIR = "data";
        String TEMPLATE_DIR = "template";
        String FONT_DIR = "font";
        String MUSIC_DIR = "music";

        /**
         * With '/' as the separator this is PocoJane/material, the folder SDCardRootDir places
         * under external storage.
         */
        String MATERIAL_DIR = ROOT_DIR + File.separator + "material";
        String VIDEO_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "video";
        String SIMPLE_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "simple";
        String MEMO_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "memo";
        String COVER_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "cover";
        String COLLAGE_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "collage";
        String LONG_COLLAGE_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "long_collage";
        String BUSINESS_CARD_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "business_card";
        String POSTCARD_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "postcard";
        String LOCK_SCREEN_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "lock_screen";
        String SEAMLESS_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "seamless";
        String LAYOUT_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "layout";
        String UNIVERSAL_LONG_COLLAGE_TEMPLATE_DIR = TEMPLATE_DIR + File.separator + "universal_long_collage";
    }

    /**
     * 素材数据的根目录
     */
    interface RootDir {
        /**
         * Each implementation here returns a prefix that either ends in the separator or is empty,
         * so callers can append a relative name such as template/video directly.
         */
        String getRootDir();
    }

    class SDCardRootDir implements RootDir {
        @Override
        public String getRootDir() {
            // Example: with external storage at /sdcard this returns /sdcard/PocoJane/material/;
            // the path is looked up again on every call, not cached.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FOLDER.MATERIAL_DIR + File.separator;
        }
    }

    class FakeAssetRootDir implements RootDir {
        private final Context context;

        public FakeAssetRootDir(Context context) {
            this.context = context;
        }

        @Override
        public String getRootDir() {
            // Yields the absolute path of the assets subfolder that CacheDirHelper returns, plus a
            // trailing separator.
            return CacheDirHelper.getCacheSubDir(context, "assets").getAbsolutePath() + File.separator;
        }
    }

    class AssetRootDir implements RootDir {
        @Override
        public String getRootDir() {
            // An empty prefix leaves appended names relative, e.g. template/video stays
            // template/video.
            return "";
        }
    }

    /**
     * Twelve paths in the same order as FILE_NAME from VIDEO_FILE to UNIVERSAL_LONG_COLLAGE_FILE;
     * VERSION_FILE, FONT_FILE and MUSIC_FILE are not listed. AppFileHelper runs when the interface
     * is initialised, so an exception there surfaces as ExceptionInInitializerError on first
     * access.
     */
    String[] TEMPLATE_FILE_NAMES = new String[]{
            AppFileHelper.getDataFilePath("video.json"),
            AppFileHelper.getDataFilePath("simple.json"),
            AppFileHelper.getDataFilePath("memo.json"),
            AppFileHelper.getDataFilePath("cover.json"),
            AppFileHelper.getDataFilePath("collage.json"),
            AppFileHelper.getDataFilePath("long_collage.json"),
            AppFileHelper.getDataFilePath("business_card.json"),
            AppFileHelper.getDataFilePath("postcard.json"),
            AppFileHelper.getDataFilePath("lock_screen.json"),
            AppFileHelper.getDataFilePath("seamless.json"),
            AppFileHelper.getDataFilePath("layout.json"),
            AppFileHelper.getDataFilePath("universal_long_collage.json"),
    };

    interface FILE_NAME {
        /**
         * Bare file names with no folder; TEMPLATE_FILE_NAMES passes the same template names
         * through AppFileHelper.getDataFilePath.
         */
        String VERSION_FILE = "version.json";
        String VIDEO_FILE = "video.json";
        String SIMPLE_FILE = "simple.json";
        String MEMO_FILE = "memo.json";
        String COVER_FILE = "cover.json";
        String COLLAGE_FILE = "collage.json";
        String LONG_COLLAGE_FILE = "long_collage.json";
        String BUSINESS_CARD_FILE = "business_card.json";
        String POSTCARD_FILE = "postcard.json";
        String LOCK_SCREEN_FILE = "lock_screen.json";
        String SEAMLESS_FILE = "seamless.json";
        String LAYOUT_FILE = "layout.json";
        String UNIVERSAL_LONG_COLLAGE_FILE = "universal_long_collage.json";

        String FONT_FILE = "font.json";
        String MUSIC_FILE = "music.json";
    }

    int MAX_RETRY_COUNT = 15;
    int DEFAULT_PAGE_SIZE = 10;

    interface CATEGORY_NAME {
        /**
         * Numbering differs from the CATEGORY ids: CATEGORY_NAME_01 (视频) goes with CATEGORY_ID_0
         * and CATEGORY_NAME_05 (拼接) with CATEGORY_ID_4, while CATEGORY_NAME_11 and CATEGORY_ID_11
         * both mean 基础拼图.
         */
        String CATEGORY_NAME_01 = "视频";
        String CATEGORY_NAME_02 = "简约";
        String CATEGORY_NAME_03 = "便签";
        String CATEGORY_NAME_04 = "封面";
        String CATEGORY_NAME_05 = "拼接";
        String CATEGORY_NAME_06 = "名片";
        String CATEGORY_NAME_07 = "明信片";
        String CATEGORY_NAME_08 = "长图-主题";
        String CATEGORY_NAME_09 = "锁屏";
        String CATEGORY_NAME_10 = "无缝";
        String CATEGORY_NAME_11 = "基础拼图";
        String CATEGORY_NAME_12 = "长图-通用";
        String CATEGORY_NAME_CHINA = "China";
        String CATEGORY_NAME_ENGLISH = "English";
        String CATEGORY_NAME_13 = "音乐";
    }

    // 素材（模版）分类 ID
    interface CATEGORY {
        /**
         * Ids are not contiguous and do not follow declaration order: 6 and 8 appear only in
         * ADDITIONAL_CATEGORY, while 7 is declared both here and as ADDITIONAL_CATEGORY_7.
         */
        int CATEGORY_ID_11 = 11; //基础拼图
        int CATEGORY_ID_0 = 0; //视频
        int CATEGORY_ID_1 = 1; //简约
        int CATEGORY_ID_2 = 2; //便签
        int CATEGORY_ID_3 = 3; //封面
        int CATEGORY_ID_4 = 4; //拼接
        int CATEGORY_ID_5 = 5; //名片
        int CATEGORY_ID_9 = 9; //无缝
        int CATEGORY_ID_13 = 13; //音乐
        int CATEGORY_ID_14 = 14;
        int CATEGORY_ID_15 = 15; //中英专区
        int CATEGORY_ID_10 = 10;
        int CATEGORY_ID_7 = 7;
        int CATEGORY_ID_12 = 12;
    }

    // 素材（模版）分类 ID
    interface ADDITIONAL_CATEGORY {
        /**
         * Ids 6, 7 and 8 line up by their comments with CATEGORY_NAME_07 明信片, CATEGORY_NAME_08
         * 长图-主题 and CATEGORY_NAME_09 锁屏.
         */
        int ADDITIONAL_CATEGORY_6 = 6;  // 明信片
        int ADDITIONAL_CATEGORY_7 = 7;  // 长图-主题
        int ADDITIONAL_CATEGORY_8 = 8;  // 锁屏
    }

    // 素材的 type 标志：
    // 0-只标记 1 个页面
    // 1-文件夹（这个 type 的素材其他属性没有意义，只在多页才会出现，相当于节点）
    // -1-多样式

    /**
     * 素材的 type 标志<br/>
     * 0-普通（单个页面）；1-文件夹（这个 type 的素材其他属性没有意义，只在多页才会出现，相当于节点）；-1-多样式
     */
    interface TYPE {
        /**
         * The same four numbers as ORIG_TYPE, the backend's values, so a backend type equals its
         * TYPE constant numerically.
         */
        int TYPE_0 = 0;
        int TYPE_1 = 1;
        int TYPE_NEG_1 = -1;    // 多样式
        int TYPE_NEG_2 = -2;    // 风格集合
    }

    // 素材的 type 标志：
    // 0-只标记 1 个页面
    // 1-文件夹（这个 type 的素材其他属性没有意义，只在多页才会出现，相当于节点）
    // -1-多样式
    // 后端返回
    interface ORIG_TYPE {
        int ORIG_TYPE_1 = 1;    // 文件夹
        int ORIG_TYPE_0 = 0;    // 非文件夹
        int ORIG_TYPE_NEG_1 = -1;  // 多样式
        int ORIG_TYPE_NEG_2 = -2;  // 风格变体集合
    }

    // 素材原始的解锁方式
    // 后端返回
    interface ORIG_UNLOCK_WAY {
        /**
         * Apart from none, each string pairs by name with a bit in UNLOCK_WAY, such as
         * WeiChatFriends with WECHAT_FRIENDS = 0x2.
         */
        String ORIG_UNLOCK_WAY_NONE = "none";
        String ORIG_WECHAT = "WeiChat";
        String ORIG_WECHAT_FRIENDS = "WeiChatFriends";
        String ORIG_WEIBO = "Weibo";
        String ORIG_QQ = "QQ";
        String ORIG_QQ_ZONE = "QQZone";
        String ORIG_APP_COMMENTS = "appComments";
    }

    // 素材的解锁方式
    interface UNLOCK_WAY {
        /**
         * One bit per way, so several ways combine with OR: WECHAT | QQ = 0x9, and all six
         * together give 0x3F.
         */
        int WECHAT = 0x1;
        int WECHAT_FRIENDS = 0x2;
        int WEIBO = 0x4;
        int QQ = 0x8;
        int QQ_ZONE = 0x10;
        int APP_COMMENTS = 0x20;
    }

    // 素材的是否解锁标志
    interface UNLOCK_STATUS {
        int UNLOCK_STATUS_NONE = 0x0;
        /**
         * Bit 30 lies clear of the unlock-way bits 0 to 5 and below the sign bit, so it can be
         * OR-ed into the same int: 0x40000000 | WECHAT | QQ = 0x40000009, still positive.
         */
        int UNLOCK_STATUS_FLAG = 0x40000000;
    }

    // 素材的预览图标签
    interface SRC_LABEL {
        String SRC_LABEL_NEW = "NEW";
        String SRC_LABEL_HOT = "HOT";
    }

    /**
     * 素材的预览图标签
     */
    interface LABEL {
        /**
         * Numeric form of SRC_LABEL: "NEW" corresponds to 1 and "HOT" to 2, and 0 stands for no
         * label.
         */
        int LABEL_0 = 0;    // 没有标签
        int LABEL_1 = 1;    // NEW
        int LABEL_2 = 2;    // HOT
    }

    // 素材的数据来源
    interface DATA_SOURCE {
        /**
         * Each name gives the decimal value of its hex literal, e.g. 0x1000001 = 16777217 and
         * 0x11000001 = 285212673; 0x1000011 equals 0x1000001 | 0x1000010.
         */
        int DATA_SOURCE_16777217 = 0x1000001;
        int DATA_SOURCE_16777232 = 0x1000010;
        int DATA_SOURCE_268435457 = 0x10000001;
        int DATA_SOURCE_285212673 = 0x11000001;
        int DATA_SOURCE_16777233 = 0x1000011;
        int DATA_SOURCE_0 = 0;
    }

    // 素材的预览图显示标记
    interface PREVIEW_FLAG {
        /**
         * Single bits that combine with OR, each suffix being the decimal value. A night-mode
         * landscape preview is 0x2 | 0x4 = 0x6, and PREVIEW_FLAG_0 means no bit is set.
         */
        int PREVIEW_FLAG_0 = 0x0;   // 默认标记
        int PREVIEW_FLAG_1 = 0x1;   // 标记图片是 web 图还是 h 图，0：web；1：h
        int PREVIEW_FLAG_2 = 0x2;   // 标记是夜景模式
        int PREVIEW_FLAG_4 = 0x4;   // 标记是横版
        int PREVIEW_FLAG_8 = 0x8;   // 标记是不需要放大显示
        int PREVIEW_FLAG_16 = 0x10;  // 标记是“我的”模板预览图
        int PREVIEW_FLAG_32 = 0x20;  // 标记是系统自带模板
        int PREVIEW_FLAG_64 = 0x40;
    }

}
