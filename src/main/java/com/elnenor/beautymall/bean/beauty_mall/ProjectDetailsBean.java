package com.elnenor.beautymall.bean.beauty_mall;

import java.util.List;

/**
 * A mall server reply (ProjectDetailsBean), as Gson fills it from the JSON the server sends.
 */
public class ProjectDetailsBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String text;
        private String imgUrl;
        private String shareImgUrl;
        private String url;
        private String delFlag;
        private String status;
        private List<ComponentBean> component;

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getShareImgUrl() {
            return shareImgUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getDelFlag() {
            return delFlag;
        }

        public String getStatus() {
            return status;
        }

        public List<ComponentBean> getComponent() {
            return component;
        }

        public static class ComponentBean {
            private ValueBean value;
            private String valueType;

            public ValueBean getValue() {
                return value;
            }

            public String getValueType() {
                return valueType;
            }

            public static class ValueBean {
                private long goodsId;
                private List<GoodsWaterfallList> goodsWaterfallList;
                private String title2;
                private String text;
                private int reading;
                private List<DataBean.ComponentBean.ValueBean.ImageGoodsList> imageGoodsList;
                private String richText;
                private double height;
                private double width;
                private String imgUrl;
                private String goodsName;
                private double rmb;
                private int goodsStatus;
                private int creditValue;
                private List<RecommendTopicList> recommendTopicList;

                public long getGoodsId() {
                    return goodsId;
                }

                public List<GoodsWaterfallList> getGoodsWaterfallList() {
                    return goodsWaterfallList;
                }

                public String getTitle2() {
                    return title2;
                }

                public String getText() {
                    return text;
                }

                public int getReading() {
                    return reading;
                }

                public List<DataBean.ComponentBean.ValueBean.ImageGoodsList> getImageGoodsList() {
                    return imageGoodsList;
                }

                public String getRichText() {
                    return richText;
                }

                public double getHeight() {
                    return height;
                }

                public double getWidth() {
                    return width;
                }

                public String getImgUrl() {
                    return imgUrl;
                }

                public String getGoodsName() {
                    return goodsName;
                }

                public double getRmb() {
                    return rmb;
                }

                public int getGoodsStatus() {
                    return goodsStatus;
                }

                public int getCreditValue() {
                    return creditValue;
                }

                public List<RecommendTopicList> getRecommendTopicList() {
                    return recommendTopicList;
                }

                public static class RecommendTopicList {
                    private long id;
                    private String imgurl;

                    public String getImgurl() {
                        return imgurl;
                    }

                    public long getId() {
                        return id;
                    }
                }

                public static class ImageGoodsList {
                    private int height;
                    private int width;
                    private String image;
                    private String isLink;
                    private String urlType;
                    private String url;
                    private String linkTarget;

                    public int getHeight() {
                        return height;
                    }

                    public int getWidth() {
                        return width;
                    }

                    public String getImage() {
                        return image;
                    }

                    public String getIsLink() {
                        return isLink;
                    }

                    public String getUrlType() {
                        return urlType;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public String getLinkTarget() {
                        return linkTarget;
                    }
                }

                public static class GoodsWaterfallList {
                    private int goodsStatus;
                    private long goodsId;
                    private double rmb;
                    private String imgUrl;
                    private String goodsName;
                    private int credirValue;

                    public long getGoodsId() {
                        return goodsId;
                    }

                    public double getRmb() {
                        return rmb;
                    }

                    public String getImgUrl() {
                        return imgUrl;
                    }

                    public String getGoodsName() {
                        return goodsName;
                    }

                    public int getCredirValue() {
                        return credirValue;
                    }

                    public int getGoodsStatus() {
                        return goodsStatus;
                    }
                }

            }
        }
    }
}
