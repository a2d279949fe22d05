package com.velrivex.common.meetpage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

/**
 * 底部导航
 */
public class HomePageNavigationBar extends RelativeLayout {
    public static final int TAB_MEET = 0; // 遇见
    public static final int TAB_FOLLOW = 1; // 关心
    public static final int TAB_CIRCLE = 2; // 圈子
    public static final int TAB_CHAT = 3; // 聊天
    public static final int TAB_MINE = 4;

    public ItemView chatItem;
    public int checkedId = -1;
    private onCheckListener checkListener;
    private LinearLayout tabContainer;
    private ItemView meetItem;
    private ItemView followItem;
    private ItemView circleItem;

    private ItemView mineItem;

    private int checkedColor = 0xff96a8d0;
    private int normalColor = 0xff999999;
    private int newYearColor = 0xffffe1a1;
    private boolean autoChangeState = true;

    public HomePageNavigationBar(Context context) {
        super(context);
        init(context);
    }

    public HomePageNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomePageNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        int uiId = Configure.getUiId();
        checkedColor = uiId == 2 ? newYearColor : checkedColor;
        normalColor = uiId == 2 ? newYearColor : normalColor;
        setBackgroundColor(uiId == 2 ? 0xffc01e35 : 0xfffafafa);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tabParams.addRule(CENTER_IN_PARENT);
        addView(tabContainer, tabParams);

        if (uiId == 1) {
            View topLineView = new View(context);
            topLineView.setBackgroundColor(0xffe1e1e1);
            topLineView.setVisibility(GONE);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    Utils.scaleDp(1)
            );
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(topLineView, params);
        }

        tabContainer.setGravity(Gravity.CENTER_VERTICAL);

        // 添加遇见
        LinearLayout.LayoutParams meetLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        meetLayoutParams.weight = 1;

        meetItem = new ItemView(context);
        meetItem.setId(0);
        meetItem.setName("遇见");
        if (Community.appType == 3 || Community.appType == 5) {// 遇见改为发现
            meetItem.setName("发现");
        }
        meetItem.setStatusResouce(uiId == 2 ? R.drawable.framework_navigationbar_meet_normal_newyear : R.drawable.framework_navigationbar_meet_normal, uiId == 2 ? R.drawable.framework_navigationbar_meet_checked_newyear : R.drawable.framework_navigationbar_meet_checked, normalColor, checkedColor);
        meetItem.setLayoutParams(meetLayoutParams);
        tabContainer.addView(meetItem);

        // 添加关心
        LinearLayout.LayoutParams followLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        followLayoutParams.weight = 1;

        followItem = new ItemView(context);
        followItem.setId(1);
        followItem.setName("关心");
        followItem.setStatusResouce(uiId == 2 ? R.drawable.framework_navigationbar_friends_normal_newyear : R.drawable.framework_navigationbar_friends_normal, uiId == 2 ? R.drawable.framework_navigationbar_friends_checked_newyear : R.drawable.framework_navigationbar_friends_checked, normalColor, checkedColor);
        followItem.setLayoutParams(followLayoutParams);
        tabContainer.addView(followItem);

        // 添加圈子
        LinearLayout.LayoutParams circleLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        circleLayoutParams.weight = 1;

        circleItem = new ItemView(context);
        circleItem.setId(2);
        if (Community.appType == 1) {
            circleItem.setName("圈子");
            circleItem.setStatusResouce(uiId == 2 ? R.drawable.framework_navigationbar_circle_normal_newyear : R.drawable.framework_navigationbar_circle_normal, uiId == 2 ? R.drawable.framework_navigationbar_circle_checked_newyear : R.drawable.framework_navigationbar_circle_checked, normalColor, checkedColor);
        } else {
            circleItem.setTextVisible(false);
            circleItem.setStatusResouce(R.drawable.publish_entry_icon, R.drawable.publish_entry_icon_hover, normalColor, checkedColor);
        }
        circleItem.setLayoutParams(circleLayoutParams);
        tabContainer.addView(circleItem);

        // 添加聊天
        LinearLayout.LayoutParams chatLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        chatLayoutParams.weight = 1;

        chatItem = new ItemView(context);
        chatItem.setId(3);
        chatItem.setName("聊天");
        chatItem.setStatusResouce(uiId == 2 ? R.drawable.framework_navigationbar_chat_normal_newyear : R.drawable.framework_navigationbar_chat_normal, uiId == 2 ? R.drawable.framework_navigationbar_chat_checked_newyear : R.drawable.framework_navigationbar_chat_checked, normalColor, checkedColor);
        chatItem.setLayoutParams(chatLayoutParams);
        tabContainer.addView(chatItem);

        // 添加我的
        LinearLayout.LayoutParams mineLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        mineLayoutParams.weight = 1;

        mineItem = new ItemView(context);
        mineItem.setId(4);
        mineItem.setName("我的");
        mineItem.setStatusResouce(uiId == 2 ? R.drawable.framework_navigationbar_mine_normal_newyear : R.drawable.framework_navigationbar_mine_normal, uiId == 2 ? R.drawable.framework_navigationbar_mine_checked_newyear : R.drawable.framework_navigationbar_mine_checked, normalColor, checkedColor);
        mineItem.setLayoutParams(mineLayoutParams);
        tabContainer.addView(mineItem);

        // 初始化消息计数
        chatItem.setBadgeCount(NotificationDataUtils.getInstance().getUnreadTotal());
        chatItem.setRedSpotVisible(NotificationDataUtils.getInstance().hasPendingAlerts());
        followItem.setBadgeCount(NotificationDataUtils.getInstance().getBadgeCount());

        // 监听消息计数更新
        NotificationDataUtils.getInstance().addNotificationUpdateListener(notificationListener);
    }

    public void release() {
        NotificationDataUtils.getInstance().removeNotificationUpdateListener(notificationListener);
        checkListener = null;
        notificationListener = null;
    }

    public void setCheckById(int id) {
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = tabContainer.getChildAt(i);
            int itemId = child.getId();
            if (itemId == id && itemId != checkedId) {
                checkedId = itemId;
                ((ItemView) child).setCheck(true);
            } else {
                ((ItemView) child).setCheck(false);
            }
        }

        if (checkedId ==3) {
            // 隐藏未读消息数
            chatItem.setBadgeVisible(false);
        }

        if(checkedId==2)
        {
            Configure.setCirclePageCount(Configure.getCirclePageCount()+1);
        }
    }

    public void reset() {
        checkedId = -1;
        setCheckById(0);
    }

    public void setAutoChangeBtnState(boolean state) {
        autoChangeState = state;
    }

    public void setOnCheckLinster(onCheckListener listener) {
        checkListener = listener;
    }

    NotificationDataUtils.OnNotificationUpdateListener notificationListener = new NotificationDataUtils.OnNotificationUpdateListener() {

        @Override
        public void onNotificationUpdated(final PageDataInfo.NoticCountData countData, int commentCount, int opusCount, int groupCount) {
            // 回到主线程更新ui
            HomePageNavigationBar.this.post(new Runnable() {

                @Override
                public void run() {
                    if (countData != null) {
                        boolean hasSpot = countData.hasNew;
                        chatItem.setRedSpotVisible(hasSpot);//显示/隐藏小红点
                        // 获取所有未读消息总数
                        int total = NotificationDataUtils.getInstance().getUnreadTotal();
                        chatItem.setBadgeCount(total);

                        followItem.setBadgeCount(NotificationDataUtils.getInstance().getBadgeCount());
                    }
                }
            });
        }

    };

    public class ItemView extends RelativeLayout {
        boolean checked = false;
        private int normalIconRes;
        private int checkedIconRes;
        private int normalTextColor;
        private int checkedTextColor;
        private ImageView iconView;
        private TextView nameView;
        private ImageView redSpot;  //小红点
        private TextView badgeView;
        private boolean badgeEnabled = true;

        public ItemView(Context context) {
            super(context);
            init(context);
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public ItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        public void init(Context context) {
            int uiId = Configure.getUiId();
            OnClickListener onClick = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int count = tabContainer.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = tabContainer.getChildAt(i);
                        int id = child.getId();
                        if (v == child) {
                            if (autoChangeState) {
                                checkedId = v.getId();
                                ((ItemView) child).setCheck(true);
                            }
                            if (checkListener != null) {
                                checkListener.onCheck(id);
                                switch (id) {
                                    case TAB_MEET:
                                        //遇见主页
                                        CircleShenCeStat.trackEventRes(R.string.底部table栏_所在页面_遇见);
                                        break;
                                    case TAB_FOLLOW:
                                        //关心页面
                                        CircleShenCeStat.trackEventRes(R.string.底部table栏_所在页面_关心);
                                        break;
                                    case TAB_CIRCLE:
                                        //圈子
                                        CircleShenCeStat.trackEventRes(R.string.底部table栏_所在页面_圈子);
                                        break;
                                    case TAB_CHAT:
                                        //聊天
                                        CircleShenCeStat.trackEventRes(R.string.底部table栏_所在页面_聊天);
                                        break;
                                    case TAB_MINE:
                                        //我的
                                        CircleShenCeStat.trackEventRes(R.string.底部table栏_所在页面_我的);
                                        break;
                                }
                            }
                        } else {
                            if (autoChangeState) {
                                ((ItemView) child).setCheck(false);
                            }
                        }
                    }
                }
            };
            this.setOnClickListener(onClick);

            RelativeLayout iconAndName = new RelativeLayout(context);
            iconAndName.setId(R.id.navigationbar_container);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            iconAndName.setLayoutParams(params);
            addView(iconAndName);

            iconView = new ImageView(context);
            iconView.setId(R.id.navigationbar_icon);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconParams.addRule(CENTER_HORIZONTAL);
            iconView.setLayoutParams(iconParams);
            iconAndName.addView(iconView);
            nameView = new TextView(context);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(BELOW, iconView.getId());
            titleParams.addRule(CENTER_HORIZONTAL);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
            nameView.setLayoutParams(titleParams);
            iconAndName.addView(nameView);

            // 新消息红色小圆点
            redSpot = new ImageView(context);
            redSpot.setImageResource(R.drawable.notification_red_spot);
            redSpot.setVisibility(View.GONE);
            RelativeLayout.LayoutParams spotParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            spotParams.addRule(ALIGN_RIGHT, iconAndName.getId());
            spotParams.setMargins(0, Utils.scaleDp(8), 0, 0);
            redSpot.setLayoutParams(spotParams);

            // 未读消息计数
            badgeView = new TextView(context);
            badgeView.setTextColor(uiId == 2 ? 0xffc01e35 : 0xffffffff);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setBackgroundResource(uiId == 2 ? R.drawable.homepage_notification_unread_count_bg_newyear : R.drawable.homepage_notification_unread_count_bg);
            badgeView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            badgeParams.addRule(ALIGN_PARENT_LEFT);
            badgeParams.setMargins(Utils.scaleDp(75), Utils.scaleDp(4), 0, 0);
            badgeView.setLayoutParams(badgeParams);
            addView(badgeView);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setStatusResouce(int normalIconRes, int checkedIconRes, int normalTextColor, int checkedTextColor) {
            this.normalIconRes = normalIconRes;
            this.checkedIconRes = checkedIconRes;
            this.normalTextColor = normalTextColor;
            this.checkedTextColor = checkedTextColor;
            if (Community.appType == 2) {
                this.normalTextColor = 0xff808080;
                this.checkedTextColor = 0xff2b2b2b;
            }
            setCheck(false);
        }

        public void setCheck(boolean check) {
            iconView.clearColorFilter();
            this.checked = check;
            if (check) {
                badgeView.setBackgroundResource(Configure.getUiId() == 2 ? R.drawable.homepage_notification_unread_count_bg_newyear_checked : R.drawable.homepage_notification_unread_count_bg);
                CommunityLayout.skinPackageManager.applyDrawable(iconView, checkedIconRes);
                nameView.setTextColor(checkedTextColor);

                if (Utils.getThemeColor() != 0) {
                    Utils.applyThemeFilterIfNoOther(getContext(), iconView);
                    nameView.setTextColor(Utils.getThemeColorOrDefault());
                }
            } else {
                badgeView.setBackgroundResource(Configure.getUiId() == 2 ? R.drawable.homepage_notification_unread_count_bg_newyear : R.drawable.homepage_notification_unread_count_bg);
                CommunityLayout.skinPackageManager.applyDrawable(iconView, normalIconRes);
                nameView.setTextColor(normalTextColor);
            }
        }

        public void reset() {
        }

        public void setTextVisible(boolean visible) {
            nameView.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setBadgeCount(int unreadCount) {
            if (unreadCount > 0 && badgeEnabled) {
                badgeView.setText("" + (unreadCount > 99 ? "99+" : unreadCount));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }

        public void setBadgeVisible(boolean visible) {
            if (visible) {
                badgeEnabled = true;
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeEnabled = false;
                badgeView.setVisibility(View.GONE);
            }
        }

        @Deprecated
        public void setRedSpotVisible(boolean isShow) {
            if (isShow) {
                redSpot.setVisibility(View.VISIBLE);
            } else {
                redSpot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 回调接口
     */
    public interface onCheckListener {
        void onCheck(int id);
    }
}
