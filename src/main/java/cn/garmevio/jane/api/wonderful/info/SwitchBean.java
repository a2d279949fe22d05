package cn.garmevio.jane.api.wonderful.info;

import java.util.List;

/**
 * 功能开关配置（侧边栏更多服务、其他开关与红点），字段名即返回 JSON 的键。
 * unlock 为 "yes" 或 "no"。
 */
public class SwitchBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private RetDataBean ret_data;

        public RetDataBean getRet_data() {
            return ret_data;
        }

        public static class RetDataBean {
            private List<SidebarBean> sidebar;
            private List<OtherBean> other;
            private RedDotBean red_dot;

            public List<SidebarBean> getSidebar() {
                return sidebar;
            }

            public List<OtherBean> getOther() {
                return other;
            }

            public RedDotBean getRed_dot() {
                return red_dot;
            }

            /** 侧边栏的一项服务 */
            public static class SidebarBean {
                private String id;
                private String title;
                private String describe;
                private String unlock;
                private String time;
                private String tips;

                public String getId() {
                    return id;
                }

                public String getTitle() {
                    return title;
                }

                public String getDescribe() {
                    return describe;
                }

                public String getUnlock() {
                    return unlock;
                }

                public String getTime() {
                    return time;
                }

                public String getTips() {
                    return tips;
                }
            }

            /** 其他功能的开关 */
            public static class OtherBean {
                private String id;
                private String unlock;

                public String getId() {
                    return id;
                }

                public String getUnlock() {
                    return unlock;
                }
            }

            public static class RedDotBean {
                private String tutorial;

                public String getTutorial() {
                    return tutorial;
                }
            }
        }
    }
}
