package cn.garmevio.specialsubject.assist;

import cn.garmevio.jane.common.util.FileUtils;

import java.io.File;

/**
 * 该模块的常量收纳所
 */
public class SspConstant {
    /**************************************************************************************************************/
    /*******************这里定义当前模块的角色视图类型模块　begin**************************************************************/
    /**************************************************************************************************************/
    /**
     * 专题分组内的视图类型常量
     */
    public interface SpecialSubjectViewType {
        /**
         * 专题分组的视图类型a
         */
        public int viewTypeA = 44;

        /**
         * 专题分组的视图类型b
         */
        public int viewTypeB = 55;

        /**
         * 专题分组的视图类型c
         */
        public int viewTypeC = 66;
    }

    /**
     * 更多推荐分组　内的视图类型常量
     */
    public interface MoreRecommendViewType {
        /**
         * 更多推荐分组的视图类型a
         */
        public int viewTypeA = 11;

        /**
         * 更多推荐分组的视图类型b
         */
        public int viewTypeB = 22;
    }

    /**
     * 记录当前适配器内各项下载状态的结果值，这里用常量记录
     */
    public interface SspAdaptrTpDownloadState {
        /**
         * 某一项刚开始下载时的状态
         */
        public int downloadWaiting = 111;

        /**
         * 正在下载某一项
         */
        public int downloadProgress = 222;

        /**
         * 适配器内某一项下载失败
         */
        public int downloadFailedA = 333;

        /**
         * 适配器内某一项下载失败
         */
        public int downloadFailedB = 444;

        /**
         * 适配器内某一项下载失败
         */
        public int downloadFailedC = 555;
    }

    /**
     * 用来检测当前适配器的下载成功状态
     */
    public interface SpecialSubjectTemplateListState {
        /**
         * 没有任何下载状态记录
         */
        public int noItemsState = 666;

        /**
         * 列表中所有数据都能下载
         */
        public int allValidState = 777;

        /**
         * 至少有一项已失效
         */
        public int someInvalidState = 888;
    }


    /**************************************************************************************************************/
    /*******************这里定义当前模块的角色视图类型模块　end****************************************************************/
    /**************************************************************************************************************/


    /**************************************************************************************************************/
    /*******************这里定义当前模块的接口解锁方式常量模块　begin************************************************************/
    /**************************************************************************************************************/
    /**
     * 接口给的解锁方式常量值收纳类
     */
    public interface InterfaceUnlockWay {
        /**
         * 分享给微信好友
         */
        public String weixinFriendsShareName = "WeiChatFriends";

        /**
         * 好评释放
         */
        public String appCommentShareName = "appComment";
    }


    /**
     * 持久化存储当前模块的模板解锁方式
     */
    public interface SpUnlockWay {
        /**
         * 持久化时解锁方式的空标识
         */
        public String emptyState = "empty";

        /**
         * 持久化时的解锁标志
         */
        public String unlockState = "unlock";

        /**
         * 微信好友转发解锁
         */
        public String weixinFriendLockState = "weixin_friend_lock";

        /**
         * 给应用好评解锁
         */
        public String betterCommentLockState = "better_comment_lock";
    }
    /**************************************************************************************************************/
    /*******************这里定义当前模块的接口解锁方式常量模块　end****************************************************************/
    /**************************************************************************************************************/


    /**************************************************************************************************************/
    /*******************这里定义当前模块的类属性　begin********************************************************************/
    /**************************************************************************************************************/
    /**
     * 当前模板的解锁方式
     */
    public static String currentUnlockWay = "";

    /**
     * 当前模块持久化信息的文件名
     */
    static final String spLockStateName = "ssp_lock_state";

    /**
     * 本地相册路径
     */
    public static final String cameraDirectory = FileUtils.getSdcardPath() + "DCIM/Camera" + File.separator;

    /**
     * 分享图片路径
     */
    public static final String sharePicDir = FileUtils.getSdcardPath() + "PocoJane/appdata/ShareAboutPic" + File.separator;
    /**************************************************************************************************************/
    /*******************这里定义当前模块的类属性　end**********************************************************************/
    /**************************************************************************************************************/

}
