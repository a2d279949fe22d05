/*
 * Applies a list of server switch entries to Configure. Each entry's numeric id picks one setting,
 * and its unlock text chooses the value. For ids 1 to 4 and 6 to 9, an unlock of "no" in any
 * letter case turns the setting off and any other value turns it on. Id 10 changes the integral
 * lock only for "yes" or "no" and otherwise leaves it as it was. Ids with no case, such as 5, are
 * ignored, and a null or empty list does nothing.
 */
package cn.garmevio.jsonBean;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.api.wonderful.info.SwitchBean;

import java.util.List;

//开关工具类
public class SwitchUtils {
    public static void saveSwitchs(List<SwitchBean.DataBean.RetDataBean.OtherBean> switchs) {
        // A null or empty list leaves every Configure setting untouched.
        if (switchs != null && switchs.size() > 0) {
            // Entries are applied in list order, so when two share an id, the later one wins.
            for (SwitchBean.DataBean.RetDataBean.OtherBean switchBean : switchs) {
                // An id that is null, empty or the text "null" in any letter case is skipped
                // before parsing.
                if (switchBean.getId() != null
                        && !switchBean.getId().isEmpty()
                        && !switchBean.getId().toLowerCase().equals("null")) {//id为null的情况
                    // Any other id must be a decimal integer: Integer.parseInt throws
                    // NumberFormatException on text like "1a", which leaves the method and skips
                    // all later entries.
                    switch (Integer.parseInt(switchBean.getId())) {
                        case 1://推荐开关
                            // getUnlock() is read without a null check, so each listed entry needs
                            // an unlock value; for example "No" lowercases to "no" and turns the
                            // switch off, while "yes" or "" turns it on.
                            if (switchBean.getUnlock().toLowerCase().equals("no")) {
                                Configure.setRecommendSwitchOn(false);
                            } else {
                                Configure.setRecommendSwitchOn(true);
                            }
                            break;
                        case 2://模板开关
                            if (switchBean.getUnlock().toLowerCase().equals("no")) {
                                Configure.setTemplateSwitchOn(false);
                            } else {
                                Configure.setTemplateSwitchOn(true);
                            }
                            break;
                        case 3://活动开关
                            if (switchBean.getUnlock().toLowerCase().equals("no")) {
                                Configure.setActiveSwitchOn(false);
                            } else {
                                Configure.setActiveSwitchOn(true);
                            }
                            break;
                        case 4://广场开关
                            if (switchBean.getUnlock().toLowerCase().equals("no")) {
                                Configure.setPlazzaSwitchOn(false);
                            } else {
                                Configure.setPlazzaSwitchOn(true);
                            }
                            break;
                        case 6://app icon开关
                            if (switchBean.getUnlock().toLowerCase().equals("no")) {
                                Configure.setAppIconSwitchOn(false);
                            } else {
                                Configure.setAppIconSwitchOn(true);
                            }
                            break;
                        case 7://翻译
                            if (switchBean.getUnlock().toLowerCase().equals("no")) {
                                Configure.setTranslateSwitchOn(false);
                            } else {
                                Configure.setTranslateSwitchOn(true);
                            }
                            break;
                        case 8://任务大标
                            if (switchBean.getUnlock().toLowerCase().equals("no")) {
                                Configure.setMissionHallSwitchOn(false);
                            } else {
                                Configure.setMissionHallSwitchOn(true);
                            }
                            break;
                        case 9:
                            if (switchBean.getUnlock().toLowerCase().equals("no")) {
                                Configure.setUseInterPhoto(false);
                            } else {
                                Configure.setUseInterPhoto(true);
                            }
                            break;
                        // Unlike the other ids, an unlock such as "maybe" or "" matches neither
                        // branch and keeps the previous lock value.
                        case 10:
                            if (switchBean.getUnlock().toLowerCase().equals("no")) {
                                Configure.setIntegralLock(false);
                            } else if (switchBean.getUnlock().toLowerCase().equals("yes")) {
                                Configure.setIntegralLock(true);
                            }
                            break;
                    }
                }
            }
        }
    }
}
