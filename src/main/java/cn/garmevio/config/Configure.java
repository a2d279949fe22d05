/*
 * Configure is a static front over six SharedPreferences files named by ConfigField; each getter
 * or setter resolves its file through spUtilsOf by the nested interface's class name, then reads
 * with a fixed default or writes the given value. Apart from the context saved by setContext, it
 * keeps no state of its own, since every call goes back to the stored files. Compound operations
 * build on these accessors: the login checks require several fields at once, logout clears the
 * login, square and VIP groups and then resets user values held by other modules, and each VIP
 * check combines the membership flag with a per-item purchase. setContext has to run before
 * clearAll, which reads versions through that context.
 */
package cn.garmevio.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.garmevio.api.jane.login.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.jane.JaneApplication;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.page.community.JaneCommunityIM;
import cn.garmevio.jane.util.Utils;

import com.elnenor.beautymall.constant.BeautyUser;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.garnefen.circle.CommunityLayout;

public class Configure {

    /**
     * Only clearAll reads this field, to look up the installed version code and name; the other
     * methods use JaneApplication.getContext() or a context parameter.
     */
    private static Context context;

    public static void setContext(Context context) {
        // The reference is kept statically for the life of the process, and a later call replaces
        // it.
        Configure.context = context;
    }

    /**
     * Maps a ConfigField group to its SharedPreferences file, opened in private mode through
     * JaneApplication.getContext(). A class whose name matches no group is logged and yields null;
     * its callers, clearAll and commitLogin, call edit() inside try blocks that catch Exception.
     */
    private static SharedPreferences preferencesOf(Class<?> classz) {
        SharedPreferences preferences = null;
        String name = classz.getName();
        // Matches on a substring of the binary name, e.g.
        // "cn.garmevio.config.ConfigField$LoginConfig". No group name contains another, so the order
        // of these checks does not matter.
        if (name.contains("LoginConfig")) {
            preferences = JaneApplication.getContext().getSharedPreferences(ConfigField.LoginConfig.loginConfigFileName, Context.MODE_PRIVATE);
        } else if (name.contains("ModelConfig")) {
            preferences = JaneApplication.getContext().getSharedPreferences(ConfigField.ModelConfig.modelConfigFileName, Context.MODE_PRIVATE);
        } else if (name.contains("AppConfig")) {
            preferences = JaneApplication.getContext().getSharedPreferences(ConfigField.AppConfig.appConfigFileName, Context.MODE_PRIVATE);
        } else if (name.contains("LockConfig")) {
            preferences = JaneApplication.getContext().getSharedPreferences(ConfigField.LockConfig.lockConfigFileName, Context.MODE_PRIVATE);
        } else if (name.contains("OtherConfig")) {
            preferences = JaneApplication.getContext().getSharedPreferences(ConfigField.OtherConfig.otherConfigFileName, Context.MODE_PRIVATE);
        } else if (name.contains("VipConfig")) {
            preferences = JaneApplication.getContext().getSharedPreferences(ConfigField.VipConfig.vipFileName, Context.MODE_PRIVATE);
        } else {
            PLog.log("readConfig: " + name);
        }
        return preferences;
    }

    /**
     * Same name matching as preferencesOf, but returns the blankj SPUtils instance for that file
     * name, which every getter and setter below uses. An unmatched class logs and returns null;
     * every caller in this class passes one of the six group classes.
     */
    private static com.blankj.utilcode.util.SPUtils spUtilsOf(Class<?> classz) {
        com.blankj.utilcode.util.SPUtils spUtils = null;
        String name = classz.getName();
        if (name.contains("LoginConfig")) {
            spUtils = com.blankj.utilcode.util.SPUtils.getInstance(ConfigField.LoginConfig.loginConfigFileName);
        } else if (name.contains("ModelConfig")) {
            spUtils = com.blankj.utilcode.util.SPUtils.getInstance(ConfigField.ModelConfig.modelConfigFileName);
        } else if (name.contains("AppConfig")) {
            spUtils = com.blankj.utilcode.util.SPUtils.getInstance(ConfigField.AppConfig.appConfigFileName);
        } else if (name.contains("LockConfig")) {
            spUtils = com.blankj.utilcode.util.SPUtils.getInstance(ConfigField.LockConfig.lockConfigFileName);
        } else if (name.contains("OtherConfig")) {
            spUtils = com.blankj.utilcode.util.SPUtils.getInstance(ConfigField.OtherConfig.otherConfigFileName);
        } else if (name.contains("VipConfig")) {
            spUtils = com.blankj.utilcode.util.SPUtils.getInstance(ConfigField.VipConfig.vipFileName);
        } else {
            PLog.log("readConfig: " + name);
        }
        return spUtils;
    }

    /**
     * Marks first run as done and stores the running build's version code and version text, both
     * read through the context saved by setContext.
     */
    public static void clearAll() {

        setFirstRun(false);
        setLastAppCode(Utils.getAppVersionCode(context));
        setAppVer(Utils.getVersionText(context));

        // The six files are opened and committed in order; an exception from any of them is
        // printed, and the groups after it are skipped.
        try {
            preferencesOf(ConfigField.LoginConfig.class).edit().commit();
            preferencesOf(ConfigField.ModelConfig.class).edit().commit();
            preferencesOf(ConfigField.AppConfig.class).edit().commit();
            preferencesOf(ConfigField.LockConfig.class).edit().commit();
            preferencesOf(ConfigField.OtherConfig.class).edit().commit();
            preferencesOf(ConfigField.VipConfig.class).edit().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 登录相关--------------------------------------------------------------------------
     */

    public static void commitLogin() {
        // Opens the LoginConfig file and commits an editor through it, printing any exception
        // instead of passing it on.
        try {
            preferencesOf(ConfigField.LoginConfig.class).edit().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each LoginConfig getter returns "" for an absent key and clearLoginInfo writes "", so the
     * checks below treat an empty string as unset.
     */
    public static void setPocoUid(String pocoUid) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoUidKey, pocoUid);
    }

    public static String getPocoUid() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoUidKey, "");
    }

    public static void setPocoNick(String pocoNick) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoNickKey, pocoNick);
    }

    public static String getPocoNick() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoNickKey, "");
    }

    public static void setPocoAccessToken(String pocoAccessToken) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoAccessTokenKey, pocoAccessToken);
    }

    public static String getPocoAccessToken() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoAccessTokenKey, "");
    }

    public static void setPocoRefreshToken(String pocoRefreshToken) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoRefreshTokenKey, pocoRefreshToken);
    }

    public static String getPocoRefreshToken() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoRefreshTokenKey, "");
    }

    /**
     * The expiry is kept as text; isLoggedIn only requires it to be non-empty and never compares
     * it with the clock.
     */
    public static void setPocoExpireTime(String pocoExpireTime) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoExpireTimeKey, pocoExpireTime);
    }

    public static String getPocoExpireTime() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoExpireTimeKey, "");
    }

    public static void setPocoHeadIcon(String pocoHeadIcon) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoHeadIconKey, pocoHeadIcon);
    }

    public static String getPocoHeadIcon() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoHeadIconKey, "");
    }

    public static void setPocoCoverIcon(String pocoCoverIcon) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoCoverIconKey, pocoCoverIcon);
    }

    public static String getPocoCoverIcon() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoCoverIconKey, "");
    }

    public static void setPocoIntegral(String pocoIntegral) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoIntegralKey, pocoIntegral);
    }

    public static String getPocoIntegral() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoIntegralKey, "");
    }


    public static void setPocoSex(String sex) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoSexKey, sex);
    }

    public static String getPocoSex() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoSexKey, "");
    }


    public static void setPocoSignature(String pocoSignature) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoSignatureKey, pocoSignature);
    }

    public static String getPocoSignature() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoSignatureKey, "");
    }

    public static void setPocoPhone(String phone) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoPhoneKey, phone);
    }

    public static String getPocoPhone() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoPhoneKey, "");
    }

    public static void setPocoArea(String area) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoAreaKey, area);
    }

    public static String getPocoArea() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoAreaKey, "");
    }

    public static void setPocoBirthday(String pocoBirthday) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoBirthdayKey, pocoBirthday);
    }

    public static String getPocoBirthday() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoBirthdayKey, "");
    }

    public static void setPocoLocation(String pocoLocation) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoLocationKey, pocoLocation);
    }

    public static String getPocoLocation() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoLocationKey, "");
    }

    public static void setPocoRegtime(String pocoRegtime) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoRegtimeKey, pocoRegtime);
    }

    public static String getPocoRegtime() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoRegtimeKey, "");
    }

    /**
     * The five pocoSquare fields are written together by saveSquareLoginInfo and cleared together
     * by clearSquareLoginInfo, and isSquareLoggedIn needs all five non-empty.
     */
    public static void setPocoSquareId(String value) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoSquareIdKey, value);
    }

    public static String getPocoSquareId() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoSquareIdKey, "");
    }

    /**
     * An empty hash alone makes isSquareLoggedIn return false, even when the tokens are present.
     */
    public static void setPocoSquarePwdHash(String value) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoSquarePwdHashKey, value);
    }

    public static String getPocoSquarePwdHash() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoSquarePwdHashKey, "");
    }

    public static void setPocoSquareAccessToken(String value) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoSquareAccessTokenKey, value);
    }

    public static String getPocoSquareAccessToken() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoSquareAccessTokenKey, "");
    }

    public static void setPocoSquareRefreshToken(String value) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoSquareRefreshTokenKey, value);
    }

    public static String getPocoSquareRefreshToken() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoSquareRefreshTokenKey, "");
    }

    /**
     * The value must be decimal seconds, since isSquareLoggedIn passes it to Long.parseLong; any
     * other non-empty text makes that check throw NumberFormatException.
     */
    public static void setPocoSquareExpireTime(String value) {
        spUtilsOf(ConfigField.LoginConfig.class).put(ConfigField.LoginConfig.pocoSquareExpireTimeKey, value);
    }

    public static String getPocoSquareExpireTime() {
        return spUtilsOf(ConfigField.LoginConfig.class).getString(ConfigField.LoginConfig.pocoSquareExpireTimeKey, "");
    }

    /**
     * jane model_config--------------------------------------------------------------------------
     */

    public static void setModelTheme(int id) {
        spUtilsOf(ConfigField.ModelConfig.class).put(ConfigField.ModelConfig.modelThemeKey, id);
    }

    public static int getModelTheme() {
        return spUtilsOf(ConfigField.ModelConfig.class).getInt(ConfigField.ModelConfig.modelThemeKey, 11);
    }

    public static void setModelIsVertical(boolean bool) {
        spUtilsOf(ConfigField.ModelConfig.class).put(ConfigField.ModelConfig.modelIsVerticalKey, bool);
    }

    public static boolean isModelVertical() {
        // Like isAutoBeauty and the two tip flags below, this reads true until false has been
        // stored.
        return spUtilsOf(ConfigField.ModelConfig.class).getBoolean(ConfigField.ModelConfig.modelIsVerticalKey, true);
    }

    public static int getLayoutSize() {
        // The side of the square the home gallery lays its items out in: the screen width.
        return Utils.getScreenW();
    }

    /**
     * The two position keys and two offset keys are independent ints read back as 0 when absent,
     * so saving a position without its offset leaves the earlier offset in place.
     */
    public static void setGridCurseItem0(int position) {
        spUtilsOf(ConfigField.ModelConfig.class).put(ConfigField.ModelConfig.gridCurseItem0Key, position);
    }

    public static int getGridCurseItem0() {
        return spUtilsOf(ConfigField.ModelConfig.class).getInt(ConfigField.ModelConfig.gridCurseItem0Key, 0);
    }

    public static void setGridCurseItem1(int position) {
        spUtilsOf(ConfigField.ModelConfig.class).put(ConfigField.ModelConfig.gridCurseItem1Key, position);
    }

    public static int getGridCurseItem1() {
        return spUtilsOf(ConfigField.ModelConfig.class).getInt(ConfigField.ModelConfig.gridCurseItem1Key, 0);
    }

    public static void setGridCurOffset0(int location) {
        spUtilsOf(ConfigField.ModelConfig.class).put(ConfigField.ModelConfig.gridCurOffset0Key, location);
    }

    public static int getGridCurOffset0() {
        return spUtilsOf(ConfigField.ModelConfig.class).getInt(ConfigField.ModelConfig.gridCurOffset0Key, 0);
    }

    public static void setGridCurOffset1(int location) {
        spUtilsOf(ConfigField.ModelConfig.class).put(ConfigField.ModelConfig.gridCurOffset1Key, location);
    }

    public static int getGridCurOffset1() {
        return spUtilsOf(ConfigField.ModelConfig.class).getInt(ConfigField.ModelConfig.gridCurOffset1Key, 0);
    }

    public static void setDraftCount(int count) {
        spUtilsOf(ConfigField.ModelConfig.class).put(ConfigField.ModelConfig.draftCountKey, count);
    }

    public static int getDraftCount() {
        // -1 comes back only when no count was ever stored, which lets a caller tell it apart from
        // a stored count of 0.
        return spUtilsOf(ConfigField.ModelConfig.class).getInt(ConfigField.ModelConfig.draftCountKey, -1);
    }

    public static void setAutoBeauty(boolean auto) {
        spUtilsOf(ConfigField.ModelConfig.class).put(ConfigField.ModelConfig.autoBeautyKey, auto);
    }

    public static boolean isAutoBeauty() {
        return spUtilsOf(ConfigField.ModelConfig.class).getBoolean(ConfigField.ModelConfig.autoBeautyKey, true);
    }

    /**
     * Both tip flags return true until false is written through their setters.
     */
    public static boolean isShowEffTip() {
        return spUtilsOf(ConfigField.ModelConfig.class).getBoolean(ConfigField.ModelConfig.showEffTipKey, true);
    }

    public static void setShowEffTip(boolean show) {
        spUtilsOf(ConfigField.ModelConfig.class).put(ConfigField.ModelConfig.showEffTipKey, show);
    }

    public static boolean isShowEffAllTip() {
        return spUtilsOf(ConfigField.ModelConfig.class).getBoolean(ConfigField.ModelConfig.showEffAllTipKey, true);
    }

    public static void setShowEffAllTip(boolean showall) {
        spUtilsOf(ConfigField.ModelConfig.class).put(ConfigField.ModelConfig.showEffAllTipKey, showall);
    }

    /** The older collage page's settings: the edit button's "new" badge, the style's own photo effect, decoding through the bitmap cache. */
    public static boolean isShowEditNew() {
        return spUtilsOf(ConfigField.ModelConfig.class).getBoolean(ConfigField.ModelConfig.showEditNewKey, false);
    }

    public static boolean isUseStyleEffect() {
        return spUtilsOf(ConfigField.ModelConfig.class).getBoolean(ConfigField.ModelConfig.useStyleEffectKey, true);
    }

    public static boolean isCacheMode() {
        return spUtilsOf(ConfigField.ModelConfig.class).getBoolean(ConfigField.ModelConfig.cacheModeKey, true);
    }

    public static String getVipFilterRedDotUsed() {
        // All used ids are kept run together in one string, with no separator between them.
        return spUtilsOf(ConfigField.ModelConfig.class).getString(ConfigField.ModelConfig.vipFilterRedDotUsedKey, "");
    }

    public static void addVipFilterRedDotUsed(String usedId) {
        // Appends the id straight onto the stored string: from "", adding "12" then "34" stores
        // "1234", and adding "12" again gives "123412".
        spUtilsOf(ConfigField.ModelConfig.class).put(ConfigField.ModelConfig.vipFilterRedDotUsedKey, getVipFilterRedDotUsed() + usedId);
    }

    /**
     * jane app_config--------------------------------------------------------------------------
     */

    public static void setFirstRun(boolean bool) {
        // isFirstRun reads true until false is stored here; clearAll is one caller that does so.
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.firstRunKey, bool);
    }

    public static boolean isFirstRun() {
        return spUtilsOf(ConfigField.AppConfig.class).getBoolean(ConfigField.AppConfig.firstRunKey, true);
    }

    public static void setPlayJane(boolean play) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.playJaneKey, play);
    }

    public static boolean isPlayJane() {
        return spUtilsOf(ConfigField.AppConfig.class).getBoolean(ConfigField.AppConfig.playJaneKey, true);
    }

    /** The side menu's four indicators; opening the menu turns each off. */
    public static void setMenuDotShown(boolean shown) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.menuDotShownKey, shown);
    }

    public static void setMenuTipShown(boolean shown) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.menuTipShownKey, shown);
    }

    public static void setMenuBadgeShown(boolean shown) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.menuBadgeShownKey, shown);
    }

    public static void setMenuNewShown(boolean shown) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.menuNewShownKey, shown);
    }

    public static void setShowToBeautyTip(boolean show) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.showToBeautyTipKey, show);
    }

    public static final void setPopUp(String pop) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.popUpKey, pop);
    }

    public static final String getPopUp() {
        return spUtilsOf(ConfigField.AppConfig.class).getString(ConfigField.AppConfig.popUpKey, "");
    }


    public static void setAppVer(String verName) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.appVerKey, verName);
    }

    public static String getAppVer() {
        return spUtilsOf(ConfigField.AppConfig.class).getString(ConfigField.AppConfig.appVerKey, "");
    }


    public static void setAppLanguage(int language) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.appLanguageKey, language);
    }

    public static int getAppLanguage() {
        return spUtilsOf(ConfigField.AppConfig.class).getInt(ConfigField.AppConfig.appLanguageKey, 0);
    }


    public static void setDebugApiVersion(String debugApiVersion) {
        // getDebugApiVersion returns "prod" until a value has been stored here, so a fresh install
        // reads as that value rather than empty.
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.debugApiVersionKey, debugApiVersion);
    }

    public static String getDebugApiVersion() {
        return spUtilsOf(ConfigField.AppConfig.class).getString(ConfigField.AppConfig.debugApiVersionKey, "prod");
    }


    public static void setLastAppCode(int code) {
        // clearAll stores the current version code here; the getter's default of 1 applies only
        // before any such write.
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.lastAppCodeKey, code);
    }

    public static int getLastAppCode() {
        return spUtilsOf(ConfigField.AppConfig.class).getInt(ConfigField.AppConfig.lastAppCodeKey, 1);
    }

    public static void setEasyOutMomery(boolean easy) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.easyOutMomeryKey, easy);
    }

    public static boolean isEasyOutMomery() {
        return spUtilsOf(ConfigField.AppConfig.class).getBoolean(ConfigField.AppConfig.easyOutMomeryKey, false);
    }

    public static void setDebugMode(boolean isDebug) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.debugModeKey, isDebug);
    }

    public static boolean isDebugMode() {
        return spUtilsOf(ConfigField.AppConfig.class).getBoolean(ConfigField.AppConfig.debugModeKey, false);
    }


    public static final void setDontUpdateVer(String str) {
        spUtilsOf(ConfigField.AppConfig.class).put(ConfigField.AppConfig.dontUpdateVerKey, str);
    }

    public static String getDontUpdateVer() {
        return spUtilsOf(ConfigField.AppConfig.class).getString(ConfigField.AppConfig.dontUpdateVerKey, "");
    }

    /**
     * jane lock_config--------------------------------------------------------------------------
     */

    public static void setRecommendSwitchOn(boolean switchOn) {
        // Each lock-group setter writes one boolean under its own key in lock_config, and its
        // getter returns false until true is written, so all thirteen switches read off on a fresh
        // install.
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.recommendSwitchOnKey, switchOn);
    }

    public static boolean isRecommendSwitchOn() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.recommendSwitchOnKey, false);
    }


    public static void setTemplateSwitchOn(boolean switchOn) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.templateSwitchOnKey, switchOn);
    }

    public static boolean isTemplateSwitchOn() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.templateSwitchOnKey, false);
    }


    public static void setAppIconSwitchOn(boolean switchOn) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.appIconSwitchOnKey, switchOn);
    }

    public static boolean isAppIconSwitchOn() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.appIconSwitchOnKey, false);
    }


    public static void setTranslateSwitchOn(boolean switchOn) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.translateSwitchOnKey, switchOn);
    }

    public static boolean isTranslateSwitchOn() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.translateSwitchOnKey, false);
    }


    public static void setPlazzaSwitchOn(boolean switchOn) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.plazzaSwitchOnKey, switchOn);
    }

    public static boolean isPlazzaSwitchOn() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.plazzaSwitchOnKey, false);
    }


    public static void setActiveSwitchOn(boolean switchOn) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.activeSwitchOnKey, switchOn);
    }

    public static boolean isActiveSwitchOn() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.activeSwitchOnKey, false);
    }


    public static void setMissionHallSwitchOn(boolean switchOn) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.missionHallSwitchOnKey, switchOn);
    }

    public static boolean isMissionHallSwitchOn() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.missionHallSwitchOnKey, false);
    }


    public static void setUseInterPhoto(boolean switchOn) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.useInterPhotoKey, switchOn);
    }

    public static boolean isUseInterPhoto() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.useInterPhotoKey, false);
    }


    /**
     * Stored and defaulted the same way as the switches above: false until set.
     */
    public static void setIntegralLock(boolean lock) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.integralLockKey, lock);
    }

    public static boolean isIntegralLock() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.integralLockKey, false);
    }

    public static void setTaskHallShow(boolean show) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.taskHallShowKey, show);
    }

    public static boolean isTaskHallShow() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.taskHallShowKey, false);
    }


    public static void setWalletShow(boolean show) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.walletShowKey, show);
    }

    public static boolean isWalletShow() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.walletShowKey, false);
    }


    public static void setWelfareServiceShow(boolean show) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.welfareServiceShowKey, show);
    }

    public static boolean isWelfareServiceShow() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.welfareServiceShowKey, false);
    }


    public static void setCloudPhotoShow(boolean show) {
        spUtilsOf(ConfigField.LockConfig.class).put(ConfigField.LockConfig.cloudPhotoShowKey, show);
    }

    public static boolean isCloudPhotoShow() {
        return spUtilsOf(ConfigField.LockConfig.class).getBoolean(ConfigField.LockConfig.cloudPhotoShowKey, false);
    }

    /**
     * jane other config--------------------------------------------------------------------------
     */

    public static boolean isHelpFlagMissing(String key) {
        // Help flags share one OtherConfig string of tag-plus-colon entries, and a tag counts as
        // missing when "tag:" does not occur in it. With "intro:edit:" stored, "edit:" is found at
        // index 6 so isHelpFlagMissing("edit") is false, while "share" gives true.
        final String tempKey = key + ':';
        return spUtilsOf(ConfigField.OtherConfig.class).getString(ConfigField.OtherConfig.helpFlagsKey, "").indexOf(tempKey) == -1;
    }

    /**
     * Replaces the whole flag string, so passing "" makes every tag read as missing again.
     */
    public static void setHelpFlags(String str) {
        spUtilsOf(ConfigField.OtherConfig.class).put(ConfigField.OtherConfig.helpFlagsKey, str);
    }

    public static void addHelpFlag(String tag) {
        // Adds "tag:" only when absent, so repeated calls leave one copy: with "intro:" stored,
        // addHelpFlag("edit") stores "intro:edit:" and a second call leaves it unchanged.
        final String tag2 = tag + ':';
        final String config = spUtilsOf(ConfigField.OtherConfig.class).getString(ConfigField.OtherConfig.helpFlagsKey, "");
        setHelpFlags(config.indexOf(tag2) == -1 ? config + tag2 : config);
    }

    public static void setWifiTransportImgs(boolean enable) {
        spUtilsOf(ConfigField.OtherConfig.class).put(ConfigField.OtherConfig.wifiTransportImgsKey, enable);
    }

    public static boolean isWifiTransportImgs() {
        return spUtilsOf(ConfigField.OtherConfig.class).getBoolean(ConfigField.OtherConfig.wifiTransportImgsKey, true);
    }


    public static void clearLoginInfo() {
        // Writes "" to fourteen primary account fields one at a time; the pocoSquare fields and
        // VIP flags are left alone, and logout clears those with its own calls.
        setPocoUid("");
        setPocoAccessToken("");
        setPocoRefreshToken("");
        setPocoExpireTime("");
        setPocoNick("");
        setPocoHeadIcon("");
        setPocoCoverIcon("");
        setPocoPhone("");
        setPocoArea("");
        setPocoSex("");
        setPocoBirthday("");
        setPocoLocation("");
        setPocoSignature("");
        setPocoIntegral("");
    }

    public static boolean isLoggedIn() {
        // Reports a login only when uid, access token, refresh token and expiry are all non-empty;
        // the expiry text is not compared with the current time.
        String pocoUid = getPocoUid();
        String pocoAccessToken = getPocoAccessToken();
        String pocoRefreshToken = getPocoRefreshToken();
        String pocoExpireTime = getPocoExpireTime();
        return !TextUtils.isEmpty(pocoUid) && !TextUtils.isEmpty(pocoAccessToken) && !TextUtils.isEmpty(pocoAccessToken) && !TextUtils.isEmpty(pocoRefreshToken) && !TextUtils.isEmpty(pocoExpireTime);
    }

    public static boolean isSquareLoggedIn() {
        // Each of the five square fields must be non-empty, and then the stored expiry in seconds
        // decides the result.
        String pocoId = getPocoSquareId();
        String pwdHash = getPocoSquarePwdHash();
        String accessToken = getPocoSquareAccessToken();
        String refreshToken = getPocoSquareRefreshToken();
        String expireTime = getPocoSquareExpireTime();
        if (pocoId == null || pocoId.length() <= 0) {
            return false;
        }
        if (pwdHash == null || pwdHash.length() <= 0) {
            return false;
        }
        if (accessToken == null || accessToken.length() <= 0) {
            return false;
        }
        if (refreshToken == null || refreshToken.length() <= 0) {
            return false;
        }
        if (TextUtils.isEmpty(expireTime)) {
            return false;
        }
        // The expiry is in seconds and currentTimeMillis in milliseconds, hence the * 1000: a
        // stored "5" becomes 5000 ms, long past, so the code falls through; a non-numeric value
        // throws NumberFormatException out of this method.
        if (System.currentTimeMillis() < Long.parseLong(expireTime) * 1000) {
            return true;
        }
        // Reached only when the expiry has passed; the five square fields are cleared, so later
        // calls return false at the first check without parsing.
        Configure.clearSquareLoginInfo();
        return false;
    }


    public static void logout(Context context) {
        // JaneCommunityIM is logged out first, while the login fields are still stored.
        JaneCommunityIM.getInstance().logout();

        // The head and cover URLs are read and evicted from the disk cache through FrescoConfig
        // before clearLoginInfo empties them, since afterwards they could no longer be found.
        String headIcon = getPocoHeadIcon();
        if (!TextUtils.isEmpty(headIcon)) {
            FrescoConfig.evictDiskCache(Uri.parse(headIcon));
        }
        String coverIcon = getPocoCoverIcon();
        if (!TextUtils.isEmpty(coverIcon)) {
            FrescoConfig.evictDiskCache(Uri.parse(coverIcon));
        }
        // Primary login, square login and VIP flags are reset in turn, so isLoggedIn,
        // isSquareLoggedIn and every VIP check return false afterwards.
        Configure.clearLoginInfo();
        clearSquareLoginInfo();
        clearVipPurchases();
        // Cookie removal is skipped for a null context, while the rest of logout still runs.
        if (context != null) {
            BrowserPage.removeCookies(context);
        }
        try {
            // Any exception from flushing the SensorsDataAPI instance is swallowed, so the user
            // fields below are still reset.
            SensorsDataAPI.sharedInstance().flush();
        } catch (Exception e) {
        }

        // BeautyUser keeps its user id and phone in static fields that the preference writes above
        // do not touch.
        BeautyUser.userId = "";
        BeautyUser.telNumber = "";

        // Runs last, after every stored field and static user value has been reset, and gets the
        // context even when it is null.
        CommunityLayout.resetAndRefresh(context);
    }

    /**
     * --------------------------------------------------------------------------
     * 社区
     * --------------------------------------------------------------------------
     */
    public static void saveSquareLoginInfo(BeautyIdToPocoIdInfo data, Context context) {
        // Copies the five fields from the response object as given; expireTime has to be seconds
        // text for isSquareLoggedIn to parse.
        setPocoSquareId(data.pocoId);
        setPocoSquarePwdHash(data.pwdHash);
        setPocoSquareAccessToken(data.accessToken);
        setPocoSquareRefreshToken(data.refreshToken);
        setPocoSquareExpireTime(data.expireTime);
    }

    public static void clearSquareLoginInfo() {
        // Empties exactly the five fields isSquareLoggedIn requires, which makes it return false
        // at its first check.
        setPocoSquareId("");
        setPocoSquarePwdHash("");
        setPocoSquareAccessToken("");
        setPocoSquareRefreshToken("");
        setPocoSquareExpireTime("");
    }

    /**
     * 如果已登录但没有绑定手机号，则清空登录信息
     */
    public static void logoutIfNoPhone(Context context) {
        // Logged in here means only a non-empty uid, a weaker test than isLoggedIn; with no phone
        // stored the full logout runs, and a user without a uid is left alone.
        if (!TextUtils.isEmpty(getPocoUid()) && TextUtils.isEmpty(getPocoPhone())) {
            Configure.logout(context);
            PLog.log("configure  tpLogin no phone");
        }
    }


    /**
     * jane vip config--------------------------------------------------------------------------
     */

    private static void clearVipPurchases() {
        // setPurchaseVip(false) does not reset the placeholder or auto-remove flags, so each of
        // the seven VIP keys is set to false by its own call here.
        setVipPlaceholder(false);
        setPurchaseVip(false);
        setPurchaseAd(false);
        setPurchaseWatermark(false);
        setPurchaseTemplate(false);
        setPurchaseColorful(false);
        setAutoRemoveWatermark(false);
    }

    /**
     * 查看权限
     *
     * @param type (type = -1会员,-2炫彩滤镜, -3VIP模板 ,-4无广告服务,-5无水印服务)
     */
    public static boolean checkVipPermission(int type) {
        // -1 reads the membership flag alone, while -2 to -5 pass when either the membership or
        // that item's own purchase is stored. For example, type -3 with only the template purchase
        // true returns true through isTemplateUnlocked. Any other code, including 0, returns
        // false.
        boolean result = false;
        switch (type) {
            case -1:
                result = Configure.isPurchaseVip();
                break;
            case -2:
                result = Configure.isColorfulUnlocked();
                break;
            case -3:
                result = Configure.isTemplateUnlocked();
                break;
            case -4:
                result = Configure.isAdFree();
                break;
            case -5:
                result = Configure.isWatermarkFree();
                break;
            default:
                break;
        }
        return result;
    }


    public static boolean isVipPlaceholder() {
        // Written by setPurchaseVip(true) and cleared by clearVipPurchases; checkVipPermission
        // never reads it.
        return spUtilsOf(ConfigField.VipConfig.class).getBoolean(ConfigField.VipConfig.placeholderKey, false);
    }

    public static void setVipPlaceholder(boolean is) {
        spUtilsOf(ConfigField.VipConfig.class).put(ConfigField.VipConfig.placeholderKey, is);
    }

    // 购买会员
    public static void setPurchaseVip(boolean is) {
        // Storing true also sets the placeholder and auto-remove-watermark flags, while storing
        // false changes only the membership key and leaves those two as they were.
        spUtilsOf(ConfigField.VipConfig.class).put(ConfigField.VipConfig.purchaseVipKey, is);
        if (is) {
            setVipPlaceholder(true);
            setAutoRemoveWatermark(true); // 会员默认是自动去水印
        }
    }

    public static boolean isPurchaseVip() {
        // The membership flag alone; isAdFree and the other unlock checks OR it with their own
        // purchase key.
        return spUtilsOf(ConfigField.VipConfig.class).getBoolean(ConfigField.VipConfig.purchaseVipKey, false);
    }

    // 购买是否无广告
    public static void setPurchaseAd(boolean is) {
        spUtilsOf(ConfigField.VipConfig.class).put(ConfigField.VipConfig.purchaseAdKey, is);
    }

    public static boolean isAdFree() {
        // A member counts as ad free even when the ad purchase is false; isWatermarkFree,
        // isTemplateUnlocked and isColorfulUnlocked follow the same membership-or-item rule.
        return isPurchaseVip() || isPurchaseAd();
    }

    public static boolean isPurchaseAd() {
        return spUtilsOf(ConfigField.VipConfig.class).getBoolean(ConfigField.VipConfig.purchaseAdKey, false);
    }

    // 购买无水印
    public static void setPurchaseWatermark(boolean is) {
        // Writes the same value to the auto-remove-watermark key, so buying turns auto removal on
        // and storing false turns it off, even for a member.
        spUtilsOf(ConfigField.VipConfig.class).put(ConfigField.VipConfig.purchaseWatermarkKey, is);
        spUtilsOf(ConfigField.VipConfig.class).put(ConfigField.VipConfig.autoRemoveWatermarkKey, is);
    }

    public static boolean isWatermarkFree() {
        return isPurchaseVip() || isPurchaseWatermark();
    }

    public static boolean isPurchaseWatermark() {
        return spUtilsOf(ConfigField.VipConfig.class).getBoolean(ConfigField.VipConfig.purchaseWatermarkKey, false);
    }

    // 购买模板
    public static void setPurchaseTemplate(boolean is) {
        spUtilsOf(ConfigField.VipConfig.class).put(ConfigField.VipConfig.purchaseTemplateKey, is);
    }

    public static boolean isTemplateUnlocked() {
        return isPurchaseVip() || isPurchaseTemplate();
    }

    public static boolean isPurchaseTemplate() {
        return spUtilsOf(ConfigField.VipConfig.class).getBoolean(ConfigField.VipConfig.purchaseTemplateKey, false);
    }

    // 购买炫彩滤镜
    public static void setPurchaseColorful(boolean is) {
        spUtilsOf(ConfigField.VipConfig.class).put(ConfigField.VipConfig.purchaseColorfulKey, is);
    }

    public static boolean isColorfulUnlocked() {
        return isPurchaseVip() || isPurchaseColorful();
    }

    public static boolean isPurchaseColorful() {
        return spUtilsOf(ConfigField.VipConfig.class).getBoolean(ConfigField.VipConfig.purchaseColorfulKey, false);
    }

    // vip可设置打开自动去水印或手动去水印
    public static void setAutoRemoveWatermark(boolean is) {
        // Written on its own, this changes only the auto-removal choice; isWatermarkFree reads the
        // membership and purchase keys, not this one.
        spUtilsOf(ConfigField.VipConfig.class).put(ConfigField.VipConfig.autoRemoveWatermarkKey, is);
    }

    public static boolean isAutoRemoveWatermark() {
        return spUtilsOf(ConfigField.VipConfig.class).getBoolean(ConfigField.VipConfig.autoRemoveWatermarkKey, false);
    }

}
