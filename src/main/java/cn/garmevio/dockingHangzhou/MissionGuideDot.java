/*
 * Caches the home-page check-in and topic badge state in the "MissionGuideDot" shared preferences.
 * refreshMissionTip and refreshTopicDot fetch new values through the mission hall and mall
 * libraries, commit them and post RelatedLoginEvent.HasRedDot so listeners can reread them. The
 * getters read the same preferences name through SPUtils. markRedDotClicked and the two clear
 * methods reset entries after the user taps.
 */
package cn.garmevio.dockingHangzhou;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.event.RelatedLoginEvent;

import com.elnenor.beautymall.commutils.BMCheckNewTopic;
import com.elnenor.missionhall.utils.gz_Iutil.MissionHallEntryTip;
import com.elnenor.missionhall.utils.gz_Iutil.StoreTime;
import com.elnenor.missionhall.utils.gz_Iutil.TellHasClick;
import com.blankj.utilcode.util.SPUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页签到红点
 */

public class MissionGuideDot {

    private Context context;

    /**
     * Preferences name shared by the writers here and the SPUtils readers; the two sides only
     * agree while both use it.
     */
    private static final String prefsName = "MissionGuideDot";
    private static final String KEY_IS_AWARD = "is_award";          // 是否有奖励
    private static final String KEY_DOT_TITLE = "mission_dot_title";// 气泡文案
    private static final String KEY_DOT_DES = "mission_dot_des";    // 说明
    private static final String KEY_SLIDE_BAR_APPEAR = "canteen_slide_bar_appera";  // 是否显示侧边栏的红点
    private static final String KEY_DOOR_APPEAR = "canteen_bm_door_appear"; // 是否点亮吃货进门标签
    private static final String KEY_TIPS_TOP = "canteen_tips_top";          // 侧边栏标签
    private static final String KEY_TIPS_DOWN = "canteen_tips_down";        // 进门标签

    public MissionGuideDot(Context context) {
        this.context = context;
    }

    /**
     * 标记活动已经点击
     */
    public static void markRedDotClicked(Context context) {
        //记住点击签到时间
        StoreTime.setClickTime(System.currentTimeMillis(), context);

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The click is reported through TellHasClick.hasRedRight only when the last refresh said a
        // reward can be claimed; a failed report is printed and the reset below still happens.
        boolean isAward = prefs.getBoolean(KEY_IS_AWARD, false);
        if (isAward) {
            // 有奖励时才上报点击
            try {
                new TellHasClick().hasRedRight(Configure.getPocoUid(), "1", "MISSIONHALL", "jane");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 点击之后，气泡文案 和 isAward 都要重置
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing the title and award flag hides the bubble until the next refreshMissionTip; the
        // description is kept.
        editor.putString(KEY_DOT_TITLE, "");
        editor.putBoolean(KEY_IS_AWARD, false);
        editor.commit();
    }

    /**
     * 清除进门标签高亮
     */
    public static void clearDoorAppear(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Writes only when the flag is set, so clearing an already clear flag commits nothing.
        if (prefs.getBoolean(KEY_DOOR_APPEAR, false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_DOOR_APPEAR, false);
            editor.commit();
        }
    }

    /**
     * 清除侧边栏标签高亮
     */
    public static void clearSlideBarAppear(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Same guard as clearDoorAppear, for the side bar flag.
        if (prefs.getBoolean(KEY_SLIDE_BAR_APPEAR, false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SLIDE_BAR_APPEAR, false);
            editor.commit();
        }
    }

    /**
     * 气泡文案
     *
     * @param context 上下文
     * @return 返回气泡文案
     */
    public static String getDotTitle(Context context) {
        // Reads by preferences name, so the context argument plays no part; the result is empty
        // until refreshMissionTip stores a non-empty bubble text.
        return SPUtils.getInstance(prefsName).getString(KEY_DOT_TITLE, "");
    }

    /**
     * 签到中心说明
     *
     * @param context 上下文
     * @return 返回签到中心说明
     */
    public static String getDotDescription(Context context) {
        return SPUtils.getInstance(prefsName).getString(KEY_DOT_DES, "");
    }

    /**
     * 接收签到数据 并刷新栏目
     */
    public static void refreshMissionTip(final Context context) {
        // Requests the tip with the current uid and jane_id. The listener maps null or empty texts
        // to empty, stores them with the award flag, commits and then posts HasRedDot.
        MissionHallEntryTip.showTips(context, Configure.getPocoUid(), "MISSIONHALL", "1", "jane", "ANDROID", HangzhouUtils.getJaneId(context), new MissionHallEntryTip.MissionEntryTipUpdateListener() {
            @Override
            public void updateData(String describe, String bubbleTip, boolean isCanCheckReward) {
                PLog.d("MissionGuideDot" + "  describe:" + describe + "  bubbleTip:" + bubbleTip + "  isAward:" + isCanCheckReward, new Object[0]);

                SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_DOT_TITLE, TextUtils.isEmpty(bubbleTip) ? "" : bubbleTip);
                editor.putString(KEY_DOT_DES, TextUtils.isEmpty(describe) ? "" : describe);
                editor.putBoolean(KEY_IS_AWARD, isCanCheckReward);
                editor.commit();

                // 发送红点事件
                EventBus.getDefault().post(new RelatedLoginEvent.HasRedDot());
            }
        });
    }

    /**
     * 判断侧边栏高亮状态
     *
     * @param context 上下文
     * @return 返回侧边栏高亮状态
     */
    public static boolean isSlideBarAppear(Context context) {
        // Written by refreshTopicDot and cleared by clearSlideBarAppear; false before the first
        // refresh.
        return SPUtils.getInstance(prefsName).getBoolean(KEY_SLIDE_BAR_APPEAR, false);
    }

    /**
     * 判断进门标签高亮状态
     *
     * @param context 上下文
     * @return 返回进门标签高亮状态
     */
    public static boolean isDoorAppear(Context context) {
        return SPUtils.getInstance(prefsName).getBoolean(KEY_DOOR_APPEAR, false);
    }

    /**
     * 侧边栏标签
     *
     * @param context 上下文
     * @return 返回标签
     */
    public static String getCanteenTipTop(Context context) {
        return SPUtils.getInstance(prefsName).getString(KEY_TIPS_TOP, "");
    }

    /**
     * 进门标签
     *
     * @param context 上下文
     * @return 返回标签
     */
    public static String getCanteenTipDown(Context context) {
        return SPUtils.getInstance(prefsName).getString(KEY_TIPS_DOWN, "");
    }

    /**
     * 刷新话题状态
     *
     * @param context 上下文
     */
    public static void refreshTopicDot(final Context context) {

        // The check runs against MainActivity.getInstance(), not the given context, which is only
        // used to open the preferences in the callback; the four values are stored as received
        // before HasRedDot is posted.
        BMCheckNewTopic.checkNewTopic(MainActivity.getInstance(), new BMCheckNewTopic.TopicUpdataListener() {
            @Override
            public void isApperaRedPoint(boolean isSlideBarAppear, boolean isDoorAppear, String canteenTipTop, String canteenTipDown) {
                SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(KEY_SLIDE_BAR_APPEAR, isSlideBarAppear);              // 点亮侧边栏吃货标签
                editor.putBoolean(KEY_DOOR_APPEAR, isDoorAppear);                       // 点亮入口吃货标签
                editor.putString(KEY_TIPS_TOP, canteenTipTop);           // 显示侧边栏标签
                editor.putString(KEY_TIPS_DOWN, canteenTipDown);       // 显示进门标签
                editor.commit();

                // 发送红点事件
                EventBus.getDefault().post(new RelatedLoginEvent.HasRedDot());
            }
        });

    }

    /**
     * 点击吃货
     */
    public static void slideHostTopic() {

        BMCheckNewTopic.slideHost(MainActivity.getInstance());
    }

}
