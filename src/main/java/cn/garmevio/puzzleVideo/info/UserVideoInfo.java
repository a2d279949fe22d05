/*
 * Holds the per-slot state of one video in a collage: placement, clip range, source size,
 * temporary audio and video paths, cover images, picture-to-video json settings, metadata and
 * filter. replaceVideoParams copies most fields from another instance, and keepPartParams copies
 * back a smaller subset. When the template changes, afterReplaceTemplateUpdateParams first clears
 * the adjustment state. For a video built from pictures, it then picks new json settings by
 * position and discards the temporary video composed with the old settings.
 */
package cn.garmevio.puzzleVideo.info;

import android.graphics.PointF;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.ImageCutInfo;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzleVideo.utils.MixVideoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * pic, videoPath and rotation come from RotationImg; replaceVideoParams copies them along with
 * this class's own fields.
 */
public class UserVideoInfo extends RotationImg{
    /**
     * Index into the template's list of picture-to-video json entries in
     * afterReplaceTemplateUpdateParams; no range check is done here.
     */
    public int position;
    //位置 大小 偏移
    public PointF textureStartPos = new PointF();
    /**
     * 1 means no scaling; neither replaceVideoParams nor keepPartParams copies it or
     * textureStartPos.
     */
    public float scale = 1;

    public int clipStartPos = 0;
    /**
     * Paired with clipStartPos as the clip range; copied by replaceVideoParams.
     */
    public int duration = 10000;

    public boolean needClip = true;
    public boolean needCompress = true;

    public int srcVideoWidth;//source video texture size
    public int srcVideoHeight;

    //audio
    public boolean soundtrackingOpen = false;
    public String tmpAudioPath;

    //分端临时的视频参数
    public String tmpVideoPath;
    /**
     * When picMixVideo is set, the first entry becomes pic and a size above 1 enables the
     * template-specific json, so the list must not be empty then.
     */
    public List<String> imgs = new ArrayList<>();//video封面图
    /**
     * Emptied by clearAdjustParams; PPhotoSurfaceView decodes these paths into the bitmaps it
     * animates.
     */
    public List<String> tmpImgs = new ArrayList<>();

    //pic 2 video need params
    public boolean picMixVideo = false;
    public String jsonPath;
    /**
     * Holds the template entry at position, or null when position is past the end of that list.
     */
    private String morePic2VideoJson;//模板中视频节点所对应的json参数

    /**
     * -1 until set; copied by both replaceVideoParams and keepPartParams.
     */
    public int type = -1;

    //metadata
    public List<CameraInfo> listImageInfoList = new ArrayList<>();
    /**
     * Only created here and returned by its getter; replaceVideoParams does not copy it.
     */
    private List<CameraInfo> tmpListImageInfolist = new ArrayList<>();

    //filter
    public TepFilterInfo filterInfo;

    //剪切
    private List<ImageCutInfo> list;//调整参数

    /**
     * List fields and filterInfo are taken by reference, so both instances share imgs, tmpImgs and
     * listImageInfoList; list, textureStartPos and scale are not copied.
     */
    public void replaceVideoParams(UserVideoInfo cameraInfo) {
        this.pic = cameraInfo.pic;
        this.videoPath = cameraInfo.videoPath;
        this.rotation = cameraInfo.rotation;

        this.videoPath = cameraInfo.videoPath;
        this.position = cameraInfo.position;
        this.clipStartPos = cameraInfo.clipStartPos;
        this.duration = cameraInfo.duration;
        this.needClip = cameraInfo.needClip;
        this.needCompress = cameraInfo.needCompress;

        this.srcVideoWidth = cameraInfo.srcVideoWidth;
        this.srcVideoHeight = cameraInfo.srcVideoHeight;

        this.soundtrackingOpen = cameraInfo.soundtrackingOpen;
        this.tmpAudioPath = cameraInfo.tmpAudioPath;

        this.tmpVideoPath = cameraInfo.tmpVideoPath;

        // Because tmpImgs is now shared, clearAdjustParams on either instance empties it for both.
        this.imgs = cameraInfo.imgs;
        this.tmpImgs = cameraInfo.tmpImgs;

        this.picMixVideo = cameraInfo.picMixVideo;
        this.jsonPath = cameraInfo.jsonPath;
        this.morePic2VideoJson = cameraInfo.morePic2VideoJson;
        this.type = cameraInfo.type;

        this.listImageInfoList = cameraInfo.listImageInfoList;
        this.filterInfo = cameraInfo.filterInfo;
    }

    //模板更新清除参数
    public void clearAdjustParams() {
        // getList returns null until setList is called again.
        this.list = null;
        // Clears the existing list in place rather than replacing it, so holders of the same
        // reference see it empty too.
        this.tmpImgs.clear();
    }

    //模板更新参数
    public void afterReplaceTemplateUpdateParams(StyleBean templateInfo,int id) {
        // Runs for every slot, while the json and temporary video steps below only run for
        // pictures turned into video.
        clearAdjustParams();
        if (picMixVideo) {
            // Throws if imgs is empty, so pictures must be set before a template is applied.
            this.pic = imgs.get(0);
            // One json entry per video node of the template with this id, indexed by position.
            List<String> p2vJson = MixVideoHelper.getPic2VideoJsonList(templateInfo.templatePreview, id);// 多图视频
            // Example: with 2 entries, position 1 takes the second entry and position 2 gets null.
            this.morePic2VideoJson = position < p2vJson.size() ? p2vJson.get(position) : null;

            // Example: 3 images, 2 entries and position 1 give entry 1; position 2 falls back to
            // the single-picture asset. A single image always uses that asset.
            if(imgs.size() > 1) {
                if (position < p2vJson.size()) {
                    jsonPath = p2vJson.get(position);
                } else {
                    jsonPath = "data/one_p2v.json";
                }
            }else{
                jsonPath = "data/one_p2v.json";
            }

            //画面用的视频进行重新合成
            if(FileUtils.isFileExist(tmpVideoPath)){
                FileUtils.deleteFile(tmpVideoPath);
            }
            this.tmpVideoPath = null;
            PLog.debug("UserVideoInfo: replace template pic2video json" + jsonPath);
        }
    }

    /**
     * Unlike replaceVideoParams, this takes only the slot position, json settings, type and
     * filter, and leaves media paths, clip range and lists as they are.
     */
    public void keepPartParams(UserVideoInfo temp){
        position = temp.position;

        jsonPath = temp.jsonPath;
        morePic2VideoJson = temp.morePic2VideoJson;
        type = temp.type;
        filterInfo = temp.getFilterInfo();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    public PointF getTextureStartPos() {
        return textureStartPos;
    }

    public void setTextureStartPos(PointF textureStartPos) {
        this.textureStartPos = textureStartPos;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getClipStartPos() {
        return clipStartPos;
    }

    public void setClipStartPos(int clipStartPos) {
        this.clipStartPos = clipStartPos;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isNeedClip() {
        return needClip;
    }

    public void setNeedClip(boolean needClip) {
        this.needClip = needClip;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    public int getSrcVideoWidth() {
        return srcVideoWidth;
    }

    public void setSrcVideoWidth(int srcVideoWidth) {
        this.srcVideoWidth = srcVideoWidth;
    }

    public int getSrcVideoHeight() {
        return srcVideoHeight;
    }

    public void setSrcVideoHeight(int srcVideoHeight) {
        this.srcVideoHeight = srcVideoHeight;
    }

    public boolean isSoundtrackingOpen() {
        return soundtrackingOpen;
    }

    public void setSoundtrackingOpen(boolean soundtrackingOpen) {
        this.soundtrackingOpen = soundtrackingOpen;
    }

    public String getTmpAudioPath() {
        return tmpAudioPath;
    }

    public void setTmpAudioPath(String tmpAudioPath) {
        this.tmpAudioPath = tmpAudioPath;
    }

    public String getTmpVideoPath() {
        return tmpVideoPath;
    }

    public void setTmpVideoPath(String tmpVideoPath) {
        this.tmpVideoPath = tmpVideoPath;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public List<String> getTmpImgs() {
        return tmpImgs;
    }

    public void setTmpImgs(List<String> tmpImgs) {
        this.tmpImgs = tmpImgs;
    }

    public boolean isPicMixVideo() {
        return picMixVideo;
    }

    public void setPicMixVideo(boolean picMixVideo) {
        this.picMixVideo = picMixVideo;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CameraInfo> getTmpListImageInfolistt() {
        return tmpListImageInfolist;
    }

    public List<CameraInfo> getListImageInfoList() {
        return listImageInfoList;
    }

    public void setListImageInfoList(List<CameraInfo> listImageInfoList) {
        this.listImageInfoList = listImageInfoList;
    }

    public TepFilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(TepFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    /**
     * Cut adjustments for the images; null after clearAdjustParams.
     */
    public List<ImageCutInfo> getList() {
        return list;
    }

    public void setList(List<ImageCutInfo> list) {
        this.list = list;
    }

    public String getMorePic2VideoJson() {
        return morePic2VideoJson;
    }

    public void setMorePic2VideoJson(String morePic2VideoJson) {
        this.morePic2VideoJson = morePic2VideoJson;
    }

}
