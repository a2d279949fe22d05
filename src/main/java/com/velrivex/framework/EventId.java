package com.velrivex.framework;

/**
 * These are the keys passed to Event.dispatch. Every registered listener sees every id and must
 * filter for the ones it handles. The meaning and order of the args array are agreed between the
 * dispatching code and the listeners; nothing here types them. The enum gives constants only and
 * carries no data. Inserting or reordering constants changes their ordinal() values, so anything
 * that stores or compares ordinals would see different numbers. Anything that stores the names
 * would break on a rename.
 */
public enum EventId {

    BROADCAST,

    TTPAYFINISH,
    TTCOMMENTFINISH,
    TT_CANCEL_ORDER_FINISH,
    TT_HIRE_FINISH,
    TT_CHECK_MSG_FINISH,
    TT_DELETE_ORDER_FINISH,
    TT_ORDER_CREATED,
    POST_FAVORITE_SELLER_FINISH,
    POST_FAVORITE_SERVICE_FINISH,
    REFRESH_AFTER_NEW_OPUS,
    REFRESH_AFTER_DELETE_OPUS,
    REFRESH_AFTER_DELETE_OPUS_CMT,
    REFRESH_AFTER_EDIT_USER,
    REFRESH_AFTER_EDIT_IMAGE,
    REFRESH_AFTER_EDIT_TAG,
    REFRESH_AFTER_CMT,
    REFRESH_AFTER_LIKE,
    REFRESH_FRIEND_OPUS,
    //社区，发布成功
    POST_OPUS,
    //社区，发布成功，通知活动，要进入重复提交检测
    ACTIVITY_OPUS_POST,
    ACTIVITY_JOIN,
//外站相机返回
    ACTIVITY_OUTSIDE_CAMERA_RESULT,
    //社区，发布成功通知上级活动关闭
    POST_OPUS_1,
    //社区，发布成功数据正在缓存
    POST_OPUS_ING,
    //刷新关注
    REFRESH_FOLLOW_STATE,
    //刷新我的页面秀图数
    REFRESH_MYPAGE_SHOWCOUNT,
    //刷新我的页面粉丝
    REFRESH_MYPAGE_FANSCOUNT,
    //从编辑关注状态界面发回通知刷新
    REFRESH_AFTER_EDIT_FOLLOW,
    //刷新我的页面
    REFRESH_MYPAGE,
    //修改个性签名后刷新我的页面
    AFTER_EDITSIGN,
    //修改昵称后刷新我的页面
    AFTER_EDITNICKNAME,
    //修改性别后刷新我的页面
    AFTER_EDITSEX,
    //修改城市后刷新我的页面
    AFTER_EDITCITY,
    //修改生日后刷新我的页面
    AFTER_EDITBIRTHDAY,
    //修改了圈币后，刷新我的页面
    REFRESH_CCB,
    REFRESH_BINDMOBILE,
    //关注后通知更改关注者数目
    AFTER_BLACK_CHANGED,
    //移除粉丝刷新
    AFTER_REMOVE_FANS,

    //取消发布
    AFTER_CANCEL_PUBLISH,
    //智能圈-圈发布写帖后，帖子刷新
    REFRESH_CIRCLE_NOTE_LIST,
    //智能圈-删除后，帖子刷新
    DELETE_NOTE_REFRESH_NOTE_LIST,
    //智能圈-圈帖后，帖子广场刷新。
    REFRESH_CIRCLE_LIST,
    //智能圈-圈发布时同步动态列表
    REFRESH_CIRCLE_SPEAKING,
    //智能圈-加入圈刷新
    JOIN_REFRESH_CIRCLE,
    //智能圈-退出圈
    QUIT_REFRESH_CIRCLE,
    //智能圈-加入，取消加入 对成员列表页的影响
    REFRESH_CIRCLE_MEMBER_LIST,
    //智能圈-加入，取消加入 对圈子页的影响
    REFRESH_CIRCLE_SUMMARY,
    //标签页获取标签列表
    GET_TAG,
    //创建房间成功
    CREATE_ROOM_FINISH,
    //切换频道完成
    CHANNEL_CHANGE_FINISH,
    //作品发送到置顶(适用于作品切换)
    POSTS_TO_TOP,
    //作品发送到首页收藏(适用于作品切换)
    POSTS_TO_COLLECT,
    //帖子发布后，圈刷新  帖子发布后，个人圈刷新  帖子发布后，个人圈首页刷新
    REFRESH_RELEASE_TOPIC,
    //圈主删除圈子后停留在主页
    CLEAR_AND_QUIT,
    //圈子精选图中精选图片为当前
    SET_PICK_PIC,
    //精选图返回图片为初始图片
    SET_UNPICK_PIC,
    //成员搜索输入关键字
    CHOOSE_SEX_TXT,
    //设置下一个视频进行播放
    SET_NEXT_ONE,
    //添加对话时真实界面添加信息
    CHAT_UI_ADD_MSG,

    WX_GET_INFO,
    QQ_GET_INFO,
    WEIBO_SHARE_FINISH,
    //刷新距离
    REFRESH_NEAR_PERSON,
    //增加删除标签后页面刷新
    TAG_ADD_DEL,
    //网络请求失败，验证失败
    AUTH_FAIL,
    /**
     * 由选项发布页面跳到主题空白页时，需要主题空白页的发布动态显示loading
     */
    THREAD_SEND_LOADING,
    /**
     * 由选项发布页面跳到主题空白页时，需要主题空白页的发布动态显示fail
     */
    THREAD_SEND_FINISH_FAIL,
    /**
     * 由选项发布页面跳到圈首页时，需要圈首页的发布动态显示loading
     */
    SPEAK_LOADING,
    /**
     * 由选项发布页面跳到圈首页时，需要圈首页的发布动态显示fail
     */
    SPEAK_FINISH,
    /**
     * 设置圈子置顶，圈首页刷新
     */
    CIRCLE_SET_TOP_REFRESH,
    /**
     * 设置圈子精选图
     */
    ALLOW_ADD_DEL_PICK,
    /**
     * 圈子选择图片返回
     */
    CIRCLE_SELECTE_IAMGE,
    /**
     * 跳到创作室发送图片给创作室
     */
    SEND_TO_MYTAG,
    /**
     * 管理标签页跳过来才刷新
     */
    REFRESH_MANAGE_TAG,
    /**
     *分享朋友圈
     */
    DO_SHARE_FRIEND_SHOW,
    /**
     *修改圈子名称
     */
    MODIFY_CIRCLE_NAME,
    /**
     *修改圈子类型
     */
    MODIFY_CIRCLE_TPYE,
    /**
     *修改圈子头像
     */
    MODIFY_CIRCLE_ICON,
    /**
     *修改圈头图
     */
    MODIFY_CIRCLE_COVER,
    /**
     *修改系统消息设置
     */
    EDIT_SYSTEM_MSG,
    /**
     *修改设圈子消息设置
     */
    EDIT_CIRCLE_MSG,
    /**
     *中间页-请求退出群聊
     */
    REQ_QUIT_CIRCLE_CHAT,
    /**
     *中间页-请求解散群聊
     */
    REQ_REMOVE_CIRCLE_CHAT,
    /**
     *发布添加作品
     */
    RELEASE_ADD_THREAD_LIST,
    /**
     *创建神采圈成功
     */
    CREATE_CIRCLE_CHAT_SUCCESS,
    /**
     *通知群资料的太改变
     */
    GROUP_CHAT_CHANGED,
    /**
     *关闭视频预览界面
     */
    CLOSE_VIDEOPLAY,
    /**
     *删除话题
     */
    DELETE_TOPIC,
    /**
     *进入话题详情
     */
    ADD_TOPIC,
    /**
     *后台返回前台
     */
    BACK_TO_FRONT,
    /**
     * 增加关注
     */
    ADD_FOLLOW,
    /**
     * 取消关注
     */
    CANCEL_FOLLOW,
    /**
     * 退出登陆
     */
    LOGOUT,


    /**
     * 会议
     */
    REFRESH_MEETING
    ;



}
