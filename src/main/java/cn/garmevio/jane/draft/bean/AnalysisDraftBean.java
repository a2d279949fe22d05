package cn.garmevio.jane.draft.bean;

import android.graphics.Bitmap;

import java.util.List;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.puzzleVideo.info.FilterBean;

/**
 * A draft's templates, images, texts and background, kept as the json file of a draft page
 * (written and read with Gson).
 */
public class AnalysisDraftBean {

    private float alpha;
    private int bgColor;
    private String effect;
    private String texture;
    private int waterColor;
    private String previewPath;
    private String draftLabePath;
    private List<DraftTemplatesBean> draftTemplates;

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public int getWaterColor() {
        return waterColor;
    }

    public void setWaterColor(int waterColor) {
        this.waterColor = waterColor;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getDraftLabePath() {
        return draftLabePath;
    }

    public void setDraftLabePath(String draftLabePath) {
        this.draftLabePath = draftLabePath;
    }

    public List<DraftTemplatesBean> getDraftTemplates() {
        return draftTemplates;
    }

    public void setDraftTemplates(List<DraftTemplatesBean> draftTemplates) {
        this.draftTemplates = draftTemplates;
    }

    /**
     * One template (page) of the draft.
     */
    public static class DraftTemplatesBean {
        private String jsonId;
        private List<DraftImgaeInfosBean> draftImgaeInfos;
        private List<DraftTextInfosBean> draftTextInfos;
        private List<CardInfo> cardInfos;

        public String getJsonId() {
            return jsonId;
        }

        public void setJsonId(String jsonId) {
            this.jsonId = jsonId;
        }

        public List<DraftImgaeInfosBean> getDraftImgaeInfos() {
            return draftImgaeInfos;
        }

        public void setDraftImgaeInfos(List<DraftImgaeInfosBean> draftImgaeInfos) {
            this.draftImgaeInfos = draftImgaeInfos;
        }

        public List<DraftTextInfosBean> getDraftTextInfos() {
            return draftTextInfos;
        }

        public void setDraftTextInfos(List<DraftTextInfosBean> draftTextInfos) {
            this.draftTextInfos = draftTextInfos;
        }

        public List<CardInfo> getCardInfos() {
            return cardInfos;
        }

        public void setCardInfos(List<CardInfo> cardInfos) {
            this.cardInfos = cardInfos;
        }

        /**
         * One picture of a template: its id, turn, matrix (Matrix.toShortString), file and filter.
         */
        public static class DraftImgaeInfosBean {
            private int id;
            private float rotation;
            private String matrix;
            private RotationImgBean rotationImg;
            private TepFilterInfo tepFilterInfo;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public float getRotation() {
                return rotation;
            }

            public void setRotation(float rotation) {
                this.rotation = rotation;
            }

            public String getMatrix() {
                return matrix;
            }

            public void setMatrix(String matrix) {
                this.matrix = matrix;
            }

            public RotationImgBean getRotationImg() {
                return rotationImg;
            }

            public void setRotationImg(RotationImgBean rotationImg) {
                this.rotationImg = rotationImg;
            }

            public TepFilterInfo getTepFilterInfo() {
                return tepFilterInfo;
            }

            public void setTepFilterInfo(TepFilterInfo tepFilterInfo) {
                this.tepFilterInfo = tepFilterInfo;
            }

            public static class RotationImgBean {
                private String pic;
                private int rotation;
                private String videoPath;

                public String getPic() {
                    return pic;
                }

                public void setPic(String pic) {
                    this.pic = pic;
                }

                public int getRotation() {
                    return rotation;
                }

                public void setRotation(int rotation) {
                    this.rotation = rotation;
                }

                public String getVideoPath() {
                    return videoPath;
                }

                public void setVideoPath(String videoPath) {
                    this.videoPath = videoPath;
                }
            }

            /**
             * The picture's filter as saved; the rendered bitmap is not written to the file.
             */
            public static class TepFilterInfo {
                private float alpha;
                private boolean camera;
                private String id;
                private String listThumb;
                private String name;
                private int order;
                private String pushID;
                private List<FilterBean> res;
                private String resType;
                private boolean select;
                private boolean skipFace;
                private int theme;
                private String thumb;
                private boolean vignette;
                private boolean vip;
                private boolean watermark;
                private transient Bitmap picBitmap;

                public float getAlpha() {
                    return alpha;
                }

                public void setAlpha(float alpha) {
                    this.alpha = alpha;
                }

                public boolean isCamera() {
                    return camera;
                }

                public void setCamera(boolean camera) {
                    this.camera = camera;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getListThumb() {
                    return listThumb;
                }

                public void setListThumb(String listThumb) {
                    this.listThumb = listThumb;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getOrder() {
                    return order;
                }

                public void setOrder(int order) {
                    this.order = order;
                }

                public String getPushID() {
                    return pushID;
                }

                public void setPushID(String pushID) {
                    this.pushID = pushID;
                }

                public List<FilterBean> getRes() {
                    return res;
                }

                public void setRes(List<FilterBean> res) {
                    this.res = res;
                }

                public String getResType() {
                    return resType;
                }

                public void setResType(String resType) {
                    this.resType = resType;
                }

                public boolean isSelect() {
                    return select;
                }

                public void setSelect(boolean select) {
                    this.select = select;
                }

                public boolean isSkipFace() {
                    return skipFace;
                }

                public void setSkipFace(boolean skipFace) {
                    this.skipFace = skipFace;
                }

                public int getTheme() {
                    return theme;
                }

                public void setTheme(int theme) {
                    this.theme = theme;
                }

                public String getThumb() {
                    return thumb;
                }

                public void setThumb(String thumb) {
                    this.thumb = thumb;
                }

                public boolean isVignette() {
                    return vignette;
                }

                public void setVignette(boolean vignette) {
                    this.vignette = vignette;
                }

                public boolean isVip() {
                    return vip;
                }

                public void setVip(boolean vip) {
                    this.vip = vip;
                }

                public boolean isWatermark() {
                    return watermark;
                }

                public void setWatermark(boolean watermark) {
                    this.watermark = watermark;
                }

                public void setPicBitmap(Bitmap picBitmap) {
                    this.picBitmap = picBitmap;
                }
            }
        }

        public static class DraftTextInfosBean {
            private int id;
            private String autoStr;
            private String font;
            private int fontColor;
            private int fontSize;
            private int lineSpace;
            private String textType;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getAutoStr() {
                return autoStr;
            }

            public void setAutoStr(String autoStr) {
                this.autoStr = autoStr;
            }

            public String getFont() {
                return font;
            }

            public void setFont(String font) {
                this.font = font;
            }

            public int getFontColor() {
                return fontColor;
            }

            public void setFontColor(int fontColor) {
                this.fontColor = fontColor;
            }

            public int getFontSize() {
                return fontSize;
            }

            public void setFontSize(int fontSize) {
                this.fontSize = fontSize;
            }

            public int getLineSpace() {
                return lineSpace;
            }

            public void setLineSpace(int lineSpace) {
                this.lineSpace = lineSpace;
            }

            public String getTextType() {
                return textType;
            }

            public void setTextType(String textType) {
                this.textType = textType;
            }
        }
    }
}
