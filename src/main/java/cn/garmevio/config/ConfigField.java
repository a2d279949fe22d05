/*
 * Names six preference files and, beside each, the keys stored in that file, grouped as nested
 * interfaces whose fields are implicitly public static final Strings. Configure picks the file for
 * a key by matching the nested interface's class name, then reads or writes the key string, so
 * every string here is the name a value actually has on disk. Changing a key or file-name string
 * leaves values saved under the old name unread, and renaming a nested interface breaks
 * Configure's name matching.
 */
package cn.garmevio.config;

public interface ConfigField {

    interface LoginConfig {
        /**
         * File for the account fields: the pocoXxx keys of the primary login and the five
         * pocoSquareXxx keys written by Configure.saveSquareLoginInfo; clearLoginInfo and
         * clearSquareLoginInfo reset the two sets separately.
         */
        String loginConfigFileName = "login_config";
        String pocoUidKey = "poco_uid";
        String pocoNickKey = "poco_nick";
        String pocoAccessTokenKey = "poco_access_token";
        String pocoRefreshTokenKey = "poco_refresh_token";
        String pocoExpireTimeKey = "poco_expire_time";
        String pocoHeadIconKey = "poco_head_icon";
        String pocoCoverIconKey = "poco_cover_icon";
        String pocoIntegralKey = "poco_integral";
        String pocoSexKey = "poco_sex";
        String pocoSignatureKey = "poco_signature";
        String pocoPhoneKey = "poco_phone";
        String pocoAreaKey = "poco_area";
        String pocoBirthdayKey = "poco_birthday";
        String pocoLocationKey = "poco_location";
        String pocoRegtimeKey = "poco_regtime";
        String pocoSquareIdKey = "poco_square_id";
        String pocoSquarePwdHashKey = "poco_square_pwd_hash";
        String pocoSquareAccessTokenKey = "poco_square_access_token";
        String pocoSquareRefreshTokenKey = "poco_square_refresh_token";
        /**
         * Holds text with whole seconds; Configure.isSquareLoggedIn parses it with Long.parseLong
         * and multiplies by 1000 before comparing it with the clock.
         */
        String pocoSquareExpireTimeKey = "poco_square_expire_time";
    }

    interface ModelConfig {
        String modelConfigFileName = "model_config";
        String modelThemeKey = "model_theme";
        String modelIsVerticalKey = "model_is_vertical";
        /**
         * The string, not the field name, is the name on disk, so each literal in this group has
         * to stay exactly as written for existing values to be read back.
         */
        String gridCurseItem0Key = "model_grid_curse_litem_0";
        String gridCurseItem1Key = "model_grid_curse_litem_1";
        String gridCurOffset0Key = "model_grid_curo_ffset_0";
        String gridCurOffset1Key = "model_grid_curo_ffset_1";
        String draftCountKey = "draft_count";
        String autoBeautyKey = "auto_beauty";
        String showEffTipKey = "show_effTip";
        String showEffAllTipKey = "show_effall_tip";
        String vipFilterRedDotUsedKey = "vip_filter_red_dot_used";
        String showEditNewKey = "show_edit_new";
        String useStyleEffectKey = "use_style_effect";
        String cacheModeKey = "cache_mode";
    }

    interface AppConfig {
        /**
         * Configure.clearAll rewrites firstRunKey, lastAppCodeKey and appVerKey in this file from
         * the running build.
         */
        String appConfigFileName = "app_config";
        String firstRunKey = "first_run";
        String playJaneKey = "play_jane";
        String popUpKey = "pop_up";
        String appVerKey = "app_ver";
        String debugApiVersionKey = "debug_api_version";
        String lastAppCodeKey = "last_app_code";
        String easyOutMomeryKey = "is_easy_out_momery";
        String debugModeKey = "debug_mode";
        String dontUpdateVerKey = "dont_update_ver";
        String appLanguageKey = "app_language";
        String menuDotShownKey = "menu_dot_shown";
        String menuTipShownKey = "menu_tip_shown";
        String menuBadgeShownKey = "menu_badge_shown";
        String menuNewShownKey = "menu_new_shown";
        String showToBeautyTipKey = "show_tobeauty_tip";
    }

    interface LockConfig {
        /**
         * Every Configure getter for these keys defaults to false, so each switch reads off until
         * true has been stored.
         */
        String lockConfigFileName = "lock_config";
        String recommendSwitchOnKey = "is_recommend_switch_on";
        String templateSwitchOnKey = "is_template_switch_on";
        String appIconSwitchOnKey = "is_app_icon_switch_on";
        String translateSwitchOnKey = "is_translate_switch_on";
        String plazzaSwitchOnKey = "is_plazza_switch_on";
        String activeSwitchOnKey = "is_active_switch_on";
        String missionHallSwitchOnKey = "is_mission_hall_switch_on";
        String useInterPhotoKey = "is_use_inter_photo";
        String integralLockKey = "is_integral_lock";
        String taskHallShowKey = "is_task_hall_show";
        String walletShowKey = "is_wallet_show";
        String welfareServiceShowKey = "is_welfare_service_show";
        String cloudPhotoShowKey = "is_cloud_photo_show";
    }

    interface OtherConfig {
        String otherConfigFileName = "other_config";
        /**
         * One string holds all help tags, each followed by ':' (see Configure.addHelpFlag), rather
         * than one key per tag.
         */
        String helpFlagsKey = "help_flags";
        String wifiTransportImgsKey = "is_wifi_transport_imgs";
    }

    interface VipConfig {
        /**
         * Unlike the other groups, this file name does not end in "_config"; Configure still
         * selects it by the interface name VipConfig.
         */
        String vipFileName = "jane_vip";
        String placeholderKey = "placeholder";
        String purchaseVipKey = "is_purchase_vip";
        String purchaseAdKey = "is_purchase_ad";
        String purchaseWatermarkKey = "is_purchase_watermark";
        String purchaseTemplateKey = "is_purchase_template";
        String purchaseColorfulKey = "is_purchase_colorful";
        String autoRemoveWatermarkKey = "is_auto_remove_watermark";
    }

}
