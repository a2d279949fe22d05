/*
 * Keeps a per-template unlock tag in preferences and sums up a template list from its download
 * states. refreshUnlockState stores a tag under the template address and publishes the stored tag
 * in SspConstant.currentUnlockWay. getTemplateListState relies on areTemplatesDownloaded, which
 * turns each download state into a flag and hands the flags to allFlagsMatch.
 */
package cn.garmevio.specialsubject.assist;

import android.text.TextUtils;
import android.util.SparseIntArray;

import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;

import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class InspectionAssist {
    /**
     * 刷新当前解锁状态表示
     *
     * @param durl       跳转的页面所对应的模板的地址
     * @param shareName  接口中的解锁方式名称
     */
    public static void refreshUnlockState(String durl, String shareName) {
        //首先取出原来的
        SPUtils sspSp = SPUtils.getInstance(SspConstant.spLockStateName);
        // A key never stored reads as emptyState, which triggers the first write below; SspSp uses
        // the same file name, so both classes see these entries.
        String oldState = sspSp.getString(durl, SspConstant.SpUnlockWay.emptyState);
        //没有真正解锁的
        if (!Configure.isPurchaseVip() && !Configure.isTemplateUnlocked()) {
            //接口解锁方式名转对应的持久化的解锁标识
            String shareState;
            if (!TextUtils.isEmpty(shareName)) {
                if (SspConstant.InterfaceUnlockWay.weixinFriendsShareName.equals(shareName)) {
                    shareState = SspConstant.SpUnlockWay.weixinFriendLockState;
                } else if (SspConstant.InterfaceUnlockWay.appCommentShareName.equals(shareName)) {
                    shareState = SspConstant.SpUnlockWay.betterCommentLockState;
                } else if ("none".equals(shareName)) {
                    shareState = SspConstant.SpUnlockWay.unlockState;
                } else {
                    shareState = SspConstant.SpUnlockWay.unlockState;
                }
            } else {
                shareState = SspConstant.SpUnlockWay.unlockState;
            }
            // Only an empty entry is written, so the first tag stored wins: after "appComment"
            // stores better_comment_lock, a later call with "WeiChatFriends" still yields
            // better_comment_lock. The recursive call reads the value just put, and since
            // shareState is never emptyState, the recursion ends after one level.
            if (SspConstant.SpUnlockWay.emptyState.equals(oldState)) {
                sspSp.put(durl, shareState);
                //递归刷新最新值
                refreshUnlockState(durl, shareName);

            } else if (SspConstant.SpUnlockWay.weixinFriendLockState.equals(oldState)) {
                SspConstant.currentUnlockWay = SspConstant.SpUnlockWay.weixinFriendLockState;

            } else if (SspConstant.SpUnlockWay.betterCommentLockState.equals(oldState)) {
                SspConstant.currentUnlockWay = SspConstant.SpUnlockWay.betterCommentLockState;

            } else if (SspConstant.SpUnlockWay.unlockState.equals(oldState)) {
                SspConstant.currentUnlockWay = SspConstant.SpUnlockWay.unlockState;

            } else {
                //都没命中，默认处理为解锁
                SspConstant.currentUnlockWay = SspConstant.SpUnlockWay.unlockState;
            }

        } else {
            //已经真正解锁的
            if (!SspConstant.SpUnlockWay.unlockState.equals(oldState)) {
                // A real unlock overwrites any share tag, so the template keeps reading as
                // unlocked even when a later call finds neither purchase nor template unlock.
                sspSp.put(durl, SspConstant.SpUnlockWay.unlockState);
            }
            SspConstant.currentUnlockWay = SspConstant.SpUnlockWay.unlockState;
        }
    }

    /**
     * 获取当前所有模板状态值
     *
     * @param lsSrc  当前展示列表完整数据集合
     * @param maps   当前子项的下载状态值集合
     * @return       值是下面定义的常量
     */
    public static int getTemplateListState(List<TemplatePreview> lsSrc, SparseIntArray maps) {
        // With no download states the result is noItemsState whatever lsSrc holds; this also keeps
        // empty inputs, which allFlagsMatch counts as all valid, from reaching it.
        if (0 == maps.size()) {
            return SspConstant.SpecialSubjectTemplateListState.noItemsState;
        }
        //全部可用或至少有一项已失效
        return areTemplatesDownloaded(lsSrc, maps) ? SspConstant.SpecialSubjectTemplateListState.allValidState : SspConstant.SpecialSubjectTemplateListState.someInvalidState;
    }

    /**
     * 检查当前模板集合中是否没有下载失败的项，且状态数量与列表数量一致
     *
     * @param lsSrc  当前展示列表完整数据集合
     * @param maps   当前子项的下载状态值集合
     * @return       true :全部没有下载失败    |    false：至少有一项下载失败或数量不一致
     */
    public static boolean areTemplatesDownloaded(List<TemplatePreview> lsSrc, SparseIntArray maps) {
        ArrayList<Boolean> flagsLs = new ArrayList<>();
        for (int i = 0; i < maps.size(); i++) {
            int valTmp = maps.valueAt(i);
            // Only the three failed codes give false; waiting and in-progress count as fine. For
            // example, maps {0:111, 1:444} give flags [true, false], so the result is false.
            if (SspConstant.SspAdaptrTpDownloadState.downloadFailedB == valTmp || SspConstant.SspAdaptrTpDownloadState.downloadFailedC == valTmp || SspConstant.SspAdaptrTpDownloadState.downloadFailedA == valTmp) {
                flagsLs.add(false);
            } else {
                flagsLs.add(true);
            }
        }
        return allFlagsMatch(flagsLs, maps, lsSrc);
    }

    /**
     * 是否列表各项全部有效
     *
     * @param flagsLs  实际状态标识集合
     * @param maps     当前子项的下载状态值集合
     * @param lsSrc    当前展示列表完整数据集合
     * @return         true：数量一致且都有效    |   false：数量不一致或至少有一项无效
     */
    private static boolean allFlagsMatch(List<Boolean> flagsLs, SparseIntArray maps, List<TemplatePreview> lsSrc) {
        boolean flag1 = false;
        // Any size mismatch gives false even with no failures: two states of 222 against three
        // list items return false. With equal sizes every flag is ANDed, and empty inputs return
        // true.
        if (flagsLs.size() == maps.size() && flagsLs.size() == lsSrc.size() && maps.size() == lsSrc.size()) {
            flag1 = true;
            for (boolean bool1 : flagsLs) {
                flag1 = flag1 && bool1;
            }
        }
        return flag1;
    }

}
