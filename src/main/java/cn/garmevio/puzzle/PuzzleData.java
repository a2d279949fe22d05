/*
 * Bundles what a puzzle edit works on: template info, mixed video info, a style bean, per-picture
 * rotation images, a picture count that defaults to 4, and a polygon template. The class is
 * Serializable, but mStyleBean is transient, so it comes back null after deserialization. clone is
 * shallow, so copies share the template, the video info and the arrays.
 */
package cn.garmevio.puzzle;

import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzleVideo.info.MixVideoInfo;

import java.io.Serializable;

public class PuzzleData implements Serializable, Cloneable{
    public TemplateInfo mTemplateInfo;
    public MixVideoInfo mMixVideoInfo;
    public transient StyleBean mStyleBean; //JsonBean中的样式参数
    public RotationImg mRotationImg[];
    public int mPicNumber = 4;
    public PolygonTemplate mPolygonTemplate;
    public Object clone() {
        PuzzleData o = null;
        try
        {
            o =  (PuzzleData) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return o;
    }



    /**
     * Passes cleanup on to mTemplateInfo when there is one; a clone holds the same TemplateInfo
     * object, so recycling either copy reaches the other's template too.
     */
    public void recycle()
    {
        if(mTemplateInfo != null)
        {
            mTemplateInfo.recycleAll();
        }
    }


    /** Takes over the pictures' effects of the template this one replaces, frame by frame. */
    public void replacePuzzleData(PuzzleData old) {
        // old must be non-null; if either side lacks template info or a frame array, nothing is
        // copied.
        if (mTemplateInfo == null || old.mTemplateInfo == null || mTemplateInfo.mPolygonImageInfos == null || old.mTemplateInfo.mPolygonImageInfos == null) return;
        // Pairs frames by index up to the shorter array. With 4 new frames and 3 old ones, frames
        // 0 to 2 take the old effectIndex and effectAlph, and frame 3 keeps its own.
        for (int i = 0; i < mTemplateInfo.mPolygonImageInfos.length && i < old.mTemplateInfo.mPolygonImageInfos.length; i++) {
            mTemplateInfo.mPolygonImageInfos[i].effectIndex = old.mTemplateInfo.mPolygonImageInfos[i].effectIndex;
            mTemplateInfo.mPolygonImageInfos[i].effectAlph = old.mTemplateInfo.mPolygonImageInfos[i].effectAlph;
        }
    }

    public TemplateInfo getTemplateInfo() {
        return mTemplateInfo;
    }

    public void setTemplateInfo(TemplateInfo mTemplateInfo) {
        this.mTemplateInfo = mTemplateInfo;
    }

    public MixVideoInfo getMixVideoInfo() {
        return mMixVideoInfo;
    }

    public void setMixVideoInfo(MixVideoInfo mMixVideoInfo) {
        this.mMixVideoInfo = mMixVideoInfo;
    }

    public StyleBean getStyleBean() {
        return mStyleBean;
    }

    public void setStyleBean(StyleBean mStyleBean) {
        this.mStyleBean = mStyleBean;
    }

    public RotationImg[] getRotationImg() {
        return mRotationImg;
    }

    public void setRotationImg(RotationImg[] mRotationImg) {
        this.mRotationImg = mRotationImg;
    }

    public int getPicNumber() {
        return mPicNumber;
    }

    public void setPicNumber(int mPicNumber) {
        this.mPicNumber = mPicNumber;
    }

    public PolygonTemplate getPolygonTemplate() {
        return mPolygonTemplate;
    }

    public void setPolygonTemplate(PolygonTemplate mPolygonTemplate) {
        this.mPolygonTemplate = mPolygonTemplate;
    }
}
